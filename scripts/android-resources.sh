#!/bin/sh
# Android resource step of the Maven build (no Gradle, no Android SDK), run by antrun at generate-sources
# from the project folder: unzips the AARs that maven-dependency-plugin copied to target/aars/{main,test}
# into target/classes and target/test-classes, runs Debian's aapt v1 once over the app's and the
# libraries' res, and writes Robolectric's test_config.properties.
set -e
command -v aapt > /dev/null || { echo "needs Debian's aapt: apt-get install aapt android-framework-res" >&2; exit 1; }
T=target
W=$T/aar-unpacked
GEN=$T/generated-sources/r
X=$W/framework-ext
rm -rf $W $GEN
mkdir -p $X/res/values $GEN $T/classes $T/test-classes/com/android/tools

RES=""
PKGS=""
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  d=$W/$(basename "$aar" .aar)
  out=$T/classes
  case $aar in $T/aars/test/*) out=$T/test-classes ;; esac
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
    RES="$RES -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done

# framework-res.apk is API 29: declare the newer attributes the libraries and the manifest use, at their real ids.
cat > $X/AndroidManifest.xml <<'XML'
<manifest package="android"/>
XML
cat > $X/res/values/attrs.xml <<'XML'
<resources>
  <attr name="dataExtractionRules" format="reference"/>
  <attr name="lStar" format="float"/>
  <attr name="localeConfig" format="reference"/>
  <attr name="enableOnBackInvokedCallback" format="boolean"/>
  <public type="attr" name="dataExtractionRules" id="0x0101063e"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <public type="attr" name="localeConfig" id="0x0101065b"/>
  <public type="attr" name="enableOnBackInvokedCallback" id="0x0101066c"/>
</resources>
XML
aapt package -f -x -M $X/AndroidManifest.xml -S $X/res -F $X/framework-ext.apk

# The app's res first. R.java is written for every library package; the app's own R is the hand-written one.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -I $X/framework-ext.apk \
  -S src/main/res $RES -J $GEN --extra-packages "${PKGS#:}" -F $T/resources.ap_ > $W/aapt.log 2>&1 \
  || { cat $W/aapt.log; exit 1; }
grep -v -e 'entry count' -e 'entryCount' -e 'Package not found for resource #0101' $W/aapt.log || true
rm -f $GEN/com/renvavex/app/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF2
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.renvavex.app
EOF2
