#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go
# to target/classes or target/test-classes, and aapt makes R for src/main/res and every AAR's
# resources (target/generated-sources/r) and the resource table Robolectric reads.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES_ARGS=""
PACKAGES=""
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/$kind-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    if [ $kind = main ] && [ -d "$dir/res" ]; then
      # This aapt wants <item type="id"> where AARs write <id>.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
      RES_ARGS="$RES_ARGS -S $dir/res"
      pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
    fi
  done
done
MAIN_RES=""
[ -d src/main/res ] && MAIN_RES="-S src/main/res"
# The library's manifest names the host's ${applicationId}; aapt and Robolectric read it filled in
# with this package, as a host's merged manifest has it.
APP_ID=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
sed "s/\${applicationId}/$APP_ID/g" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml $MAIN_RES $RES_ARGS \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PACKAGES"
