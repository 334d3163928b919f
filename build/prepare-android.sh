#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs Maven copied, puts their classes on the
# class path, links the app's and the AARs' resources with Debian's aapt (R classes and the resource
# package Robolectric loads) and builds the native stand-in library `streamer` with gcc.
set -euo pipefail
B="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$B/classes" "$B/test-classes" "$B/aar" "$B/generated-sources/r" "$B/native"
resdirs=()
pkgs=(com.galmelix.boe_screen_cast com.galmelix.baselibrary)
for f in "$B"/aars/all/*.aar; do
  n=$(basename "$f" .aar)
  d="$B/aar/$n"
  out="$B/test-classes"
  [ -f "$B/aars/main/$n.aar" ] && out="$B/classes"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  if [ "$out" = "$B/classes" ] && [ -d "$d/res" ]; then resdirs+=(-S "$d/res"); fi
  if [ "$out" = "$B/classes" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$ROOT/src/main/res" "${resdirs[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
if [ -f "$ROOT/stubs/native/streamer.c" ]; then
  JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
    -o "$B/native/libstreamer.so" "$ROOT/stubs/native/streamer.c"
fi
