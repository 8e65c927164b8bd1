#!/bin/bash
# Build step run by the pom (generate-sources): unpacks the AAR libraries into
# target/classes, makes R and the resource package with Debian's aapt, tells
# Robolectric where that package is, and builds the native libJBPath.so.
set -e
T=$1
FW=$2
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"
# unpack AAR-FILE DIR CLASS-DIR...: unzips the AAR into DIR once, its classes.jar into each CLASS-DIR
unpack() {
  local aar=$1 d=$2
  shift 2
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      for out in "$@"; do unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'; done
    fi
  fi
}
pkgs=()
res=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unpack "$aar" "$d" "$T/classes" "$T/aar-classes"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$T"/aar-test/*.aar; do
  unpack "$aar" "$T/aar-x-test/$(basename "$aar" .aar)" "$T/test-classes" "$T/aar-test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I "$FW" -A src/main/assets \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "android_resource_apk=$(realpath "$T/resources.ap_")" > "$T/test-classes/com/android/tools/test_config.properties"
if [ -f src/main/cpp/JBPath.cpp ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  g++ -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" src/main/cpp/JBPath.cpp \
    -lpolyclipping -o "$T/native/libJBPath.so"
fi
