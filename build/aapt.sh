#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes, res kept apart) and runs Debian's aapt
# over the app's resources and theirs: one R class per package, and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
top=$(pwd); t=$top/target
rm -rf "$t/aar"; mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=""; pkgs="com.all.in.one"
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
  done
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf "$t/classes/META-INF"
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  $assets -J "$t/generated-sources/r" -F "$t/resources.ap_"
