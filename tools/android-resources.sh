#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries, rewrites the old support-library ones to
# androidx, puts their classes on the class path (target/classes), and runs Debian's aapt2 over the app's and the
# libraries' resources: R classes for com.cylerex.atradio and each library package, and the resource apk that
# Robolectric loads (test_config.properties).
# Usage: android-resources.sh <basedir> <build directory> <jetifier classpath>
set -euo pipefail
base=$1; t=$2; jetifier_cp=$3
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
        [ -d "$t/aar/$n/res" ] && [ -n "$(ls -A "$t/aar/$n/res")" ] && aapt2 compile --dir "$t/aar/$n/res" -o "$t/aar/$n.flata"
        for j in "$t/aar/$n/classes.jar" "$t/aar/$n"/libs/*.jar; do
            [ -f "$j" ] && (cd $t/classes && unzip -qo "$j")
        done
    done
    touch $stamp
fi
# Libraries first, the app's resources last: later ones override earlier ones.
res=(); pkgs=()
for d in $t/aar/*/; do
    n=$(basename "$d")
    [ -f "$t/aar/$n.flata" ] || continue
    res+=(-R "$t/aar/$n.flata")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -rf $t/res.flata $t/generated-sources/r
aapt2 compile --dir src/main/res -o $t/res.flata
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt2 link --auto-add-overlay --no-version-vectors -I $fw --manifest src/main/AndroidManifest.xml \
    "${res[@]}" -R $t/res.flata --java $t/generated-sources/r --extra-packages "$extra" -o $t/resources.ap_
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.cylerex.atradio
PROPS
