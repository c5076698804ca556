#!/usr/bin/env bash
# Builds the resource apk and the libraries' R classes with Debian's aapt, and puts each unpacked
# AAR's classes on the class paths (shared/BUILD.md). Run by Maven in generate-sources.
set -eu
t=target
fw=/usr/share/android-framework-res/framework-res.apk
libres=(); pkgs=()
mkdir -p $t/classes $t/test-classes/com/android/tools $t/gen
for a in $t/aar/*.aar $t/aar-test/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
  case $d in $t/aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  unzip -qo "$d/classes.jar" -d $out
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  libres+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -I $fw -J $t/gen -F $t/resources.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The committed R classes of the app and of androidx.fragment stand; aapt's copies are dropped.
rm -f $t/gen/com/telvetec/transqr/R.java $t/gen/androidx/fragment/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.telvetec.transqr
P
