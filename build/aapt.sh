#!/bin/sh
# Unpacks the aar libraries that Maven copied to <build dir>/aars, puts their classes beside
# the app's and generates R for the app and for every library that has resources.
set -e
out=${1:-target}; mkdir -p $out/aar $out/classes $out/generated-sources/r $out/aapt
res="-S src/main/res"; pkgs=""
for f in $out/aars/*.aar; do
  d=$out/aar/$(basename "$f" .aar); rm -rf "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out/classes
  if [ -s "$d/R.txt" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay ${pkgs:+--extra-packages ${pkgs#:}} -J $out/generated-sources/r \
  -M src/main/AndroidManifest.xml $res -I /usr/share/android-framework-res/framework-res.apk -F $out/aapt/resources.ap_
