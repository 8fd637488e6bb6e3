#!/bin/bash
# generate-sources step (exec-maven-plugin): unpacks the AARs that maven-dependency-plugin copied to
# target/aar-files/{main,test}, puts their classes on the class paths (target/classes, target/test-classes),
# links src/main/res with every library's res/ through Debian's aapt into R classes and a resource apk,
# and writes Robolectric's test_config.properties.
set -euo pipefail
BASE=${1:-$(pwd)}; cd "$BASE"
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
FW=/usr/share/android-framework-res/framework-res.apk
T=target; OUTR=$T/generated-sources/aapt; RES=$T/aar-res
rm -rf "$OUTR" "$RES" $T/aar-res-stub $T/aar $T/main-java
mkdir -p "$OUTR" "$RES" $T/aar-res-stub/values $T/classes $T/test-classes/com/android/tools
# Caldroid is built on the old support library: jetifier (tools/Jetify.java) rewrites it to AndroidX, once
for f in $T/aar-files/main/caldroid-*.aar; do
  j=$T/jetified/$(basename "$f")
  [ -f "$j" ] || { mkdir -p $T/jetified; java -cp "$T/jetifier/*" tools/Jetify.java "$f" "$j"; }
  cp "$j" "$f"
done
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for f in $T/aar-files/$kind/*.aar; do
    # the test copy holds every AAR: keep only the test-only ones
    if [ $kind = test ] && [ -f "$T/aar-files/main/$(basename "$f")" ]; then continue; fi
    d=$T/aar/$kind/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  done
  rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class" "$dest/META-INF/versions"
done
# android attributes that the API 29 framework-res defines; library resources using others are mended
aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > $T/known-android-attrs.txt
SARGS=(); PKGS=()
for d in $T/aar/main/*/; do
  n=$(basename "$d")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$RES/$n"
    # configurations for API 30+ refer to framework resources that API 29 lacks
    find "$RES/$n" -maxdepth 1 -type d -regex '.*-v3[0-9]\(-.*\)?$' -exec rm -rf {} +
    SARGS+=(-S "$RES/$n")
  fi
done
STUB_ATTRS_XML=$T/aar-res-stub/values/stub-android-attrs.xml perl tools/stripattrs.pl $T/known-android-attrs.txt $(find $RES -name '*.xml')
[ -f $T/aar-res-stub/values/stub-android-attrs.xml ] && SARGS+=(-S $T/aar-res-stub)
perl tools/mergemanifest.pl src/main/AndroidManifest.xml $T/aar/main/*/AndroidManifest.xml > $T/AndroidManifest.xml
perl tools/stripattrs.pl $T/known-android-attrs.txt $T/AndroidManifest.xml >/dev/null
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep . | sort -u | grep -vx "$PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml -S src/main/res "${SARGS[@]}" \
  -A src/main/assets -I "$FW" -J "$OUTR" --extra-packages "$EXTRA" -F $T/resources.ap_ --output-text-symbols $T
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$BASE/$T/AndroidManifest.xml
android_resource_apk=$BASE/$T/resources.ap_
android_custom_package=$PKG
P
