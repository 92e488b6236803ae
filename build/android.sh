#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars, then makes R with Debian's aapt
# and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-unpacked $T/aar-classes $T/aar-test-classes
mkdir -p $T/aar-classes $T/aar-test-classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=()
packages=()
for scope in compile runtime provided test; do
  [ -d $T/aars/$scope ] || continue
  out=$T/aar-classes
  [ $scope = test ] && out=$T/aar-test-classes
  for aar in $T/aars/$scope/*.aar; do
    dir=$T/aar-unpacked/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ $scope = test ] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=ntb.mafc.mobile
PROPS
