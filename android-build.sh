#!/bin/bash
# Called by the pom at generate-sources: unpacks the aar libraries that
# maven-dependency-plugin copied to <build>/aar, puts their classes on the
# classpath (<build>/classes), runs aapt over src/main/res and every aar's res
# (R for each package, final ids) and tells Robolectric where the resources are.
set -e
B=${1:-target}
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES="" PKGS="com.norvavel.kdb:com.norvavel.kjds:com.norvavel.sxt:com.norvavel.baselibrary:jiguang.chat"
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
for aar in "$B"/aar/*.aar; do
  d="$B/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$B/classes"
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# Test-only aars (Robolectric's androidx.test): their classes go on the test classpath.
for aar in "$B"/aar-test/*.aar; do
  [ -f "$B/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$B/test-only.jar" && unzip -qo "$B/test-only.jar" -d "$B/test-classes"
done
rm -rf "$B/classes/META-INF" "$B/test-classes/META-INF" "$B/test-only.jar"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_" --extra-packages "$PKGS"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$B/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.norvavel.sxyx
PROPS
