#!/usr/bin/env bash
# Unpacks the AARs that Maven copied and joins them to the build: their classes.jar into target/classes, their res/ as aapt overlays.
# aapt writes R for the app and each library package, and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
overlays=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] || unzip -qo "$aar" -d "$dir"
done
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
  # androidx res/ repeats the support library's attributes in other formats, which aapt refuses: only their classes join.
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $dir != */androidx.* ]]; then
    overlays+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)")
  fi
done < <(find -L "$target/aars" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${overlays[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.bellelor.sape
PROPS
