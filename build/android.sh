#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: unpacks the AARs' classes onto the classpath,
# links the app's and the libraries' resources with Debian's aapt2 (ids pinned to the given R.java)
# and writes the resource apk and test config that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || [ ! -f "$FW" ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq && DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res
fi
rm -rf $T/aarx $T/flat $T/generated-sources/r && mkdir -p $T/aarx $T/flat $T/classes $T/generated-sources/r
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aarx/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # values newer than the framework apk (API 29) name attributes that it lacks
    rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v[4-9][0-9]*
    grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d' || true
    aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
# stable ids from R.java: every resource keeps the id the given R class holds
awk '/static final class/{t=$5} /public static int/{gsub(/;/,""); printf "de.pellato.recorder:%s/%s = 0x%x\n", t, $4, $6}' \
  src/main/java/de/pellato/recorder/R.java > $T/stable-ids.txt
# the framework apk (API 29) lacks android:dataExtractionRules; Robolectric reads the full manifest
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > $T/link-manifest.xml
libs=(); for z in $T/flat/*.zip; do [ "$z" = $T/flat/app.zip ] || libs+=(-R "$z"); done
aapt2 link -I "$FW" --manifest $T/link-manifest.xml --auto-add-overlay --no-version-vectors \
  --stable-ids $T/stable-ids.txt "${libs[@]}" -R $T/flat/app.zip \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --java $T/generated-sources/r -o $T/resources.ap_
rm $T/generated-sources/r/de/pellato/recorder/R.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=de.pellato.recorder
CFG
