#!/usr/bin/env bash
# usage: android-res.sh <basedir> <target>   (run by exec-maven-plugin in generate-sources)
# Inputs: src/main/AndroidManifest.xml, src/main/res, <target>/aars/*.aar (copied by maven-dependency-plugin).
# Runs Debian's aapt (v10 = API 29) over app res + every AAR's res and produces
#   <target>/generated-sources/r/**/R.java  (app package + every library package that has resources)
#   <target>/resources.ap_                  (binary resources APK, loaded by Robolectric)
#   <target>/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$2
MANIFEST=$BASE/src/main/AndroidManifest.xml
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")

rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S "$BASE/src/main/res")            # leftmost -S wins; later ones are overlays
pkgs=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aar-res/$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -qo "$aar" -d "$d" 'res/*' AndroidManifest.xml 2>/dev/null || true
  [ -d "$d/res" ] || continue
  # aapt2-era AARs re-declare framework attrs with a format (constraintlayout 2.x:
  # <attr format="float" name="android:alpha"/>); aapt1 rejects it, aapt2 ignores the format.
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done
# com.pelsanex.framework (in this tree, no manifest of its own) gets its R here too: aapt 10 can't keep the
# type numbers of the first commit's R$*.java (README).
pkgs+=(com.pelsanex.framework)
EXTRA=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -e "$APP_PKG" -e '' | sort -u | paste -sd: -)

echo "aapt: R for $APP_PKG + ${EXTRA//:/ }"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res[@]}" \
  -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
PROPS
