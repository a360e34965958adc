#!/bin/sh
# Build step (from shared/build-recipe): unpacks the AARs listed in target/aars.txt (written by dependency:build-classpath):
# classes go to target/classes, resources are merged by aapt into R.java + target/resources.ap_.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"; PKGS=""; i=0; ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
for aar in $(tr ':' ' ' < $T/aars.txt); do
  i=$((i+1)); d=$T/aar/$i
  unzip -q "$aar" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -d $d/res ]; then
    # aapt (v1) predates <id name=".."/>, re-declaring android: attrs with a format,
    # and forward @id/ references in layouts
    find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    find $d/res -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -0 tflite -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $RES $ASSETS \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${PKGS#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
P
