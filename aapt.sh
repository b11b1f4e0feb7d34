#!/usr/bin/env bash
# Unpacks the widget libraries' AARs (copied to target/aar): their classes go to target/classes,
# their resources join ours in the resource table that aapt builds, with an R class per package.
# Usage: aapt.sh FRAMEWORK_RES_APK, run in target/.
set -euo pipefail
res=""
packages=""
for aar in aar/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d classes
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  packages="${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p generated-sources/r
# Android's PackageParser (run by Robolectric) wants a dot in the apk's package
aapt package -f -m -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I "$1" -F resources.ap_ --auto-add-overlay --extra-packages "$packages" \
  --rename-manifest-package material.app
