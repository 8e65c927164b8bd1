#!/bin/bash
# Developer check, not part of the build: runs Maven on a private mirror of this work tree, so
# that several people can run tests at once without sharing target/.
#   bash build/try.sh NAME [maven args...]     e.g. bash build/try.sh core -Dtest=JBThreadTest test
set -e
src="$(cd "$(dirname "$0")/.." && pwd)"
name=$1; shift
dst=/tmp/mirror-$name
mkdir -p "$dst"
rsync -a --delete --exclude /target --exclude /.git "$src/" "$dst/"
cd "$dst"
mvn -o -q -B -Dsurefire.failIfNoSpecifiedTests=false "$@"
