#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package with Debian's aapt.
# Run by Maven (generate-sources) after the AARs are copied into target/aar/<artifactId>.aar.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=app.core:o
for f in $t/aar/*.aar; do
  a=$(basename "$f" .aar) d=$t/aar/$(basename "$f" .aar)
  if [ ! -e "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d" && unzip -qo "$f" -d "$d" && touch "$d/.unpacked"
  fi
  if [ -f "$d/classes.jar" ]; then
    case $a in monitor) out=$t/test-classes ;; *) out=$t/classes ;; esac
    unzip -qo "$d/classes.jar" -d $out
  fi
  [ "$a" = monitor ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
# The app's assets and the AARs' (libphonenumber's metadata) go into one folder for aapt.
rm -rf $t/assets && mkdir -p $t/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
for d in $t/aar/*/assets; do [ -d "$d" ] && cp -rn "$d"/. $t/assets/; done
assets=(-A $t/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$pkgs" -F $t/resources.ap_
