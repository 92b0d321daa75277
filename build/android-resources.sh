#!/bin/bash
# Puts the AARs that Maven copied into target/aars on the class paths (their classes.jar and libs/*.jar)
# and runs Debian's aapt over src/main/res and the AARs' resources: R classes and target/resources.ap_.
set -euo pipefail
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
packages=com.elnenex.sandbox.business:com.elnenex.sandbox.ad:com.vellenor.killer.disabler:androidx.databinding.library
res=()
for aar in $T/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  main=false; [ -f "$T/aars/main/$name.aar" ] && main=true
  out=$T/test-classes; $main && out=$T/classes
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    # aapt takes no <id name="x"/> in values, nor attributes newer than its framework-res.apk (API 29): android:lStar
    # becomes a local attr whose R field keeps the name that core reads (ColorStateListItem_android_lStar)
    [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' {} +
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'; done
  if $main && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -m -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.elnenex.sandbox \
  --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_

# The Kotlin sources for kotlin-maven-plugin: every .kt file.
rm -rf $T/kotlin-sources; mkdir -p $T/kotlin-sources
for root in src/main/java stubs; do
  [ -d $root ] || continue
  (cd $root && find . -name '*.kt' | sed 's#^\./##') | while read -r rel; do
    mkdir -p "$T/kotlin-sources/$(dirname "$rel")"
    ln -sf "$PWD/$root/$rel" "$T/kotlin-sources/$rel"
  done
done
