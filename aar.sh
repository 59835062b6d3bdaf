#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the Android archives that maven-dependency-plugin copied into
# target/aar, puts their classes into target/classes, and links the app's resources with theirs through aapt,
# which writes R for the app and every library package and the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T" && exec 9>"$T/.aar.lock" && flock 9
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/test-libs" "$T/generated-sources/r" "$T/aar-x"
# Archives built against the old support library are copied to target/aar-support; Android's jetifier (Jetify.java)
# rewrites them to the androidx names into target/aar, as a Gradle build with jetifier enabled does.
for aar in "$T"/aar-support/*.aar; do
  out="$T/aar/$(basename "$aar")"
  [ "$out" -nt "$aar" ] || java -cp "$T/jetifier/*" Jetify.java "$aar" "$out"
done
res_args=() packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar) dir="$T/aar-x/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
unzip -qo "$T/aar-test/monitor.aar" classes.jar -d "$T/test-libs" && mv -f "$T/test-libs/classes.jar" "$T/test-libs/monitor.jar"
packages+=(com.ms.square.android.expandabletextview)
extra=$(IFS=:; echo "${packages[*]}")
# aapt runs again only when a resource, the manifest or an archive is newer than its last output.
[ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$T/aar" -newer "$T/resources.ap_" | head -1)" ] && [ -d "$T/generated-sources/r/com" ] || aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.pelnerex.trenzvd
PROPS
