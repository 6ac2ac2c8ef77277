#!/bin/bash
# Resource step of the build (run by Maven's antrun in generate-sources):
# unpacks each AAR dependency, puts its classes in target/classes, and has Debian's aapt
# build the resource apk from src/main/res and every AAR's res/, writing the R class of
# each library package (none for com.evsafen.*, whose R classes are committed).
# Arguments: target dir, folder of the copied AARs, classes dir, generated R sources dir,
# framework-res.apk, extra R packages.
set -euo pipefail
target=$1 aars=$2 classes=$3 rgen=$4 framework=$5
shift 5
mkdir -p "$classes" "$rgen" "$target/r"
res=(-S src/main/res)
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  -I "$framework" -F "$target/app.ap_" -J "$target/r"
r=$(find "$target/r" -name R.java)
for p in $( (cat "$aars"/*/AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2; printf '%s\n' "$@") | sort -u); do
  mkdir -p "$rgen/${p//.//}"
  sed "s/^package .*;/package $p;/" "$r" > "$rgen/${p//.//}/R.java"
done
