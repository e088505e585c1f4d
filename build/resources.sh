#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resources apk with Debian's aapt.
# Run by Maven (generate-sources) from the project's root.
set -euo pipefail
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for f in "$t"/aars/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf "$t/aar/$n" && mkdir -p "$t/aar/$n"
  (cd "$t/aar/$n" && jar xf "$f")
  if [ -f "$t/aar/$n/classes.jar" ]; then (cd "$t/classes" && jar xf "$t/aar/$n/classes.jar"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$t/aar/appcompat-v7/res" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat -J "$t/generated-sources/r" -F "$t/resources.ap_"
# aapt writes a Manifest.java for the declared permissions; the project keeps its own.
rm -f "$t/generated-sources/r/com/sydetra/nolafoodtrucks/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.sydetra.nolafoodtrucks
PROPS
