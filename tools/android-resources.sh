#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries, rewrites the old support-library ones to
# androidx, puts their classes on the class path (target/classes), and runs Debian's aapt over the app's and the
# libraries' resources: R classes for com.cylerex.atradio and each library package, and the resource apk that
# Robolectric loads (test_config.properties).
# Usage: android-resources.sh <basedir> <jetifier classpath>
set -euo pipefail
base=$1; jetifier_cp=$2
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
cd "$base"
mkdir -p $t/aar $t/classes $t/generated-sources/r
stamp=$t/aar/.done
if [ ! -f $stamp ]; then
    # Libraries compiled against android.support.* (material-dialogs, materialedittext, materialprogressbar).
    pairs=()
    for f in $t/aars/core-0.9.6.0.aar $t/aars/library-2.1.4.aar $t/aars/library-1.4.2.aar; do
        pairs+=("$f" "$t/aar/$(basename "$f" .aar)-jetified.aar")
    done
    java -cp "$jetifier_cp" tools/Jetify.java "${pairs[@]}"
    for f in $t/aars/*.aar; do
        n=$(basename "$f" .aar)
        [ -f "$t/aar/$n-jetified.aar" ] && f=$t/aar/$n-jetified.aar
        rm -rf "$t/aar/$n"; mkdir -p "$t/aar/$n"; unzip -qo "$f" -d "$t/aar/$n"
        # aapt links against API 29: drop resource folders for newer platform versions.
        rm -rf "$t/aar/$n"/res/*-v3[0-9]* "$t/aar/$n"/res/*-v3[0-9]
        # aapt v1 reads neither <id> tags nor formats given to framework attributes.
        find "$t/aar/$n/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} + 2>/dev/null || true
        # Nor an @id/ that only a later file declares.
        find "$t/aar/$n/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} + 2>/dev/null || true
        for j in "$t/aar/$n/classes.jar" "$t/aar/$n"/libs/*.jar; do
            [ -f "$j" ] && (cd $t/classes && unzip -qo "$j")
        done
    done
    touch $stamp
fi
res=(); pkgs=()
for d in $t/aar/*/; do
    [ -f "$d/AndroidManifest.xml" ] || continue
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res") && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I $fw -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.cylerex.atradio
PROPS
