#!/usr/bin/env bash
# Unpack AARs copied by dependency:copy, put their classes on the class path (target/classes, target/test-classes),
# and build the resource APK + R.java with aapt 1 against framework-res.apk (API 29).
set -euo pipefail
BASE=$1; T=$2
AND=$T/android; X=$AND/x; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# framework attributes newer than API 29 that aapt 1 cannot resolve against framework-res.apk
NEW_ATTRS=lStar
mkdir -p $X $T/classes $T/test-classes $T/generated-sources/r
pkgs=(); resdirs=()
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in $AND/$kind/*.aar; do
    n=$(basename $aar .aar); d=$X/$n
    if [ ! -f $d/.done ] || [ $aar -nt $d/.done ]; then
      rm -rf $d; mkdir -p $d; unzip -q -o $aar -d $d
      [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $dest
      for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $dest; done
      # aapt 1 compatibility fixes on the library's res copy
      if [ -d $d/res ]; then
        find $d/res -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e "/<attr name=\"android:(${NEW_ATTRS})\"[[:space:]]*\/>/d"
      fi
      touch $d/.done
    fi
    if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
      resdirs+=("$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
    fi
  done
done
pkgs+=(com.p.a_b.common)
extra=$(IFS=:; echo "${pkgs[*]}")
args=(package -f -m --auto-add-overlay -M $BASE/src/main/AndroidManifest.xml -I $FW -F $AND/resources.ap_ -J $T/generated-sources/r --extra-packages "$extra" -S $BASE/src/main/res)
for r in "${resdirs[@]}"; do args+=(-S "$r"); done
[ -d $BASE/src/main/assets ] && args+=(-A $BASE/src/main/assets)
echo "aapt: ${#resdirs[@]} library res dirs"
aapt "${args[@]}"
# R fields for the filtered attributes: alias them to the library's own attr index (e.g. ColorStateListItem_lStar)
for a in ${NEW_ATTRS//|/ }; do
  grep -rl "_${a} = " $T/generated-sources/r | xargs -r sed -i -E "s#^( *public static (final )?int )([A-Za-z0-9_]+)_${a} = ([0-9]+);#&\\n\\1\\3_android_${a} = \\4;#"
done
# R$x.java files kept in src/main/java (e.g. androidx/core/R$drawable.java) stand for nested R classes:
# leave those out of the generated R of that package, or javac sees the class twice
for f in $(cd $BASE/src/main/java && find . -name 'R$*.java'); do
  r=$T/generated-sources/r/$(dirname $f)/R.java; n=$(basename $f .java); n=${n#R\$}
  [ -f $r ] && perl -0pi -e "s/\n    public static (final )?class $n \{.*?\n    \}//s" $r
done
# Robolectric binary-resources config (read from the test class path)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$AND/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.p.a_b
P
