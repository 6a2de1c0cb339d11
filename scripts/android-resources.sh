#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, resources to aapt) and runs Debian's aapt v1:
# it makes R for com.rentebex and every library package, and the resources file Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=(); PKGS=()
for f in $T/aars/*.aar $T/test-aars/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$T/aar/$n
    [ -d "$d" ] && continue
    unzip -q -o "$f" -d "$d"
    out=$T/classes; case "$f" in $T/test-aars/*) out=$T/test-classes;; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true; done
    case "$n" in support-*) continue;; esac
    [ "$out" = $T/classes ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ] || continue
    # aapt v1 rejects three forms in these resources; rewrite them in the unpacked copy
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    grep -rhoE '@id/[A-Za-z0-9_]+' "$d/res/layout"* 2>/dev/null | sed 's#@id/##' | sort -u |
        awk 'BEGIN{print "<resources>"} {print "<item type=\"id\" name=\""$1"\"/>"} END{print "</resources>"}' > "$d/res/values/aapt-early-ids.xml"
    RES+=(-S "$d/res")
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES[@]}" "${ASSETS[@]}" -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.rentebex
PROPS
