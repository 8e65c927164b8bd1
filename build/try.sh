#!/bin/bash
# Developer check, not part of the build: runs Maven on a private mirror of this work tree, so
# that several people can run tests at once without sharing target/.
#   bash build/try.sh NAME [maven args...]     e.g. bash build/try.sh core -Dtest=JBThreadTest test
set -e
src="$(cd "$(dirname "$0")/.." && pwd)"
name=$1; shift
dst=/tmp/mirror-$name
mkdir -p "$dst"
find "$dst" -mindepth 1 -maxdepth 1 ! -name target -exec rm -rf {} +
(cd "$src" && tar cf - --exclude=./target --exclude=./.git .) | (cd "$dst" && tar xf -)
cd "$dst"
mvn -o -q -B -Dsurefire.failIfNoSpecifiedTests=false "$@"
