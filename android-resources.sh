#!/usr/bin/env bash
# Unzips the Android libraries (AARs) that Maven copied into target/, puts their classes on the
# class path, makes R with Debian's aapt and writes the config through which Robolectric finds the app.
set -e
T=target; rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=''; PKGS=''
for f in $T/aars/*.aar $T/test-aars/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n; [ -d $d ] && continue; mkdir -p $d; unzip -qo $f -d $d
  out=$T/classes; [ -f $T/aars/$n.aar ] || out=$T/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out -x 'META-INF/*'; done
  [ -f $T/aars/$n.aar ] || continue
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name=#<item type="id" name=#g; s#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g; s#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' {} +
    find $d/res -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $d/res"
  fi
  if [ -s $d/R.txt ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
ASSETS=''; [ -d src/main/assets ] && ASSETS='-A src/main/assets'
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES $ASSETS --extra-packages ${PKGS#:} -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.branedex.ding\n' $PWD/src/main/AndroidManifest.xml $PWD/$T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
