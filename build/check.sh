#!/bin/bash
# Developer check, not part of the build: compiles every source under src/main/java and stubs/
# (the pom's exclude list ignored) into a private folder and lists the files that have errors.
# Needs one `mvn generate-sources` first (for target/aar-x and target/aar-classes).
#   bash build/check.sh [out-dir]     -> out-dir/errors.txt, out-dir/failing.txt
set -e
cd "$(dirname "$0")/.."
OUT=${1:-/tmp/check-$$}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT/r" "$OUT/classes"
if [ ! -f target/cp.txt ]; then
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
fi
cp=$(tr ':' '\n' < target/cp.txt | sed '/robolectric\/robolectric\//,$d' | grep '\.jar$' | paste -sd:)
res=()
pkgs=()
for d in target/aar-x/*; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$FW" -A src/main/assets -J "$OUT/r" > "$OUT/aapt.txt" 2>&1 \
  || { cat "$OUT/aapt.txt"; exit 1; }
find src/main/java stubs "$OUT/r" -name '*.java' > "$OUT/sources.txt"
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -cp "$cp:target/aar-classes" -d "$OUT/classes" \
  @"$OUT/sources.txt" > "$OUT/errors.txt" 2>&1 || true
grep -oE '^[^ ]+\.java:[0-9]+: error' "$OUT/errors.txt" | cut -d: -f1 | sort | uniq -c | sort -rn > "$OUT/failing.txt" || true
echo "$(wc -l < "$OUT/failing.txt") files with errors; $(grep -c ': error' "$OUT/errors.txt" || true) errors; see $OUT/errors.txt"
