#!/bin/sh
# Run by Maven (generate-sources) with the AARs Maven resolved as $1 (a.aar:b.aar:...).
# Unpacks each AAR into target/aar/, its classes.jar into target/classes (so javac and
# surefire see them), then aapt compiles app + AAR resources into target/resources.ap_
# (read by Robolectric) and R.java for the app, net.fenvaro.promotionsdk and each AAR.
set -e
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/generated-sources/r
res= pkgs=net.fenvaro.promotionsdk
for aar in $(echo "$1" | tr : ' '); do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d $d
  unzip -qo $d/classes.jar -d $t/classes
  if [ -d $d/res ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
# aapt 1 rejects <id name="x"/> (newer AARs); <item type="id" name="x"/> means the same
grep -rl --include=*.xml '<id name=' $t/aar | xargs -r sed -i 's/<id name=/<item type="id" name=/'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $pkgs
