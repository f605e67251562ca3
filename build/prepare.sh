#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs onto the class path and runs aapt,
# which writes R (final ids) and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

if [ ! -e $T/aar/.unpacked ] || [ pom.xml -nt $T/aar/.unpacked ]; then
    for aar in $T/aar/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes -x 'META-INF/*'
        done
    done
    rm -rf $T/apklib/viewpagerindicator
    unzip -qo $T/apklib/viewpagerindicator.apklib -d $T/apklib/viewpagerindicator -x 'libs/*'
    # Only the circle indicator is used; the tab indicators do not compile against today's SDK.
    mkdir -p $T/generated-sources/vpi/com/viewpagerindicator
    cp $T/apklib/viewpagerindicator/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
        $T/generated-sources/vpi/com/viewpagerindicator/
    touch $T/aar/.unpacked
fi

res=(-S src/main/res -S $T/apklib/viewpagerindicator/res)
assets=(-A src/main/assets)
packages=com.viewpagerindicator
for dir in $T/aar/*/; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
    if [[ $pkg != androidx* ]] && [ -d "$dir/res" ]; then res+=(-S "${dir%/}/res"); fi
    if [ -d "$dir/assets" ]; then assets+=(-A "${dir%/}/assets"); fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
