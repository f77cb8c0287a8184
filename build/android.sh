#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs, puts their classes on the
# class path, runs Debian's aapt to make R and the resources APK Robolectric reads, and builds the
# JNI library native-lib with gcc.
# Arguments: target directory, java.home, the API key native-lib answers.
set -euo pipefail
target=$1; java_home=$2; api_key=$3
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar-files dir> <classes dir> [skip dir]
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ -n "${3:-}" ] && compgen -G "$3/*/$name.aar" > /dev/null; then continue; fi
    out=$target/aars/$name
    if [ ! -d "$out" ]; then
      mkdir -p "$out" && unzip -qo "$aar" -d "$out"
      # aapt 1 reads neither <id name=".."/> nor a format on android: attributes.
      find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} + 2>/dev/null || true
    fi
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
}
mkdir -p "$target/classes" "$target/test-classes"
unpack "$target/aar-files" "$target/classes"
unpack "$target/aar-files-test" "$target/test-classes" "$target/aar-files"

# Every @+id of the app's and the libraries' layouts, so forward @id references resolve.
res_dirs=(-S src/main/res)
packages=()
for dir in "$target"/aars/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  compgen -G "$target/aar-files/*/$(basename "$dir").aar" > /dev/null || continue
  res_dirs+=(-S "$dir/res")
  pkg=$(sed -e 's/<!--.*-->//' -e '/<!--/,/-->/d' "$dir/AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p "$target/ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$target"/aars/*/res 2>/dev/null | sort -u \
    | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'
} > "$target/ids/values/ids.xml"

mkdir -p "$target/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$framework" "${res_dirs[@]}" -S "$target/ids" -A src/main/assets \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -DAPI_KEY="\"$api_key\"" -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libnative-lib.so" src/main/cpp/native-lib.c
