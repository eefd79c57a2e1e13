#!/bin/sh
# Puts each AAR's classes on the class path (target/classes, or target/test-classes for the test
# AARs) and makes R and the resource package with aapt: the app's res first, then every AAR's res
# except the support library's, whose androidx twins stand in for them (recyclerview has none).
# Every AAR's package gets an R class of its own. Argument: the framework-res.apk to link against.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r
RES=""
PACKAGES=""
for kind in main test; do
    for aar in aar-files/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=aars/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "../../$aar")
        if [ -f "$dir/classes.jar" ]; then
            out=classes; [ $kind = test ] && out=test-classes
            (cd $out && jar xf "../$dir/classes.jar" && rm -rf META-INF)
        fi
        if [ $kind = main ]; then
            PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
        case "$(basename "$aar")" in
            com.android.support.recyclerview-v7.aar) RES="$RES -S target/$dir/res" ;;
            com.android.support.*) ;;
            *) [ $kind = main ] && [ -d "$dir/res" ] && RES="$RES -S target/$dir/res" ;;
        esac
    done
done
cd ..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I "$1" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "${PACKAGES#:}"
