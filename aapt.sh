#!/usr/bin/env bash
# Ressources Android : compilées et liées par l'aapt2 de Debian contre framework-res.apk (API 29),
# avec celles des AAR que Maven a copiés dans target/aar. Appelé par Maven (phase generate-sources).
# Les classes des AAR vont dans target/classes (target/test-classes pour target/aar-test), la table
# dans target/app.ap_, que Robolectric trouve par com/android/tools/test_config.properties.
set -euo pipefail
T=target; A=$T/aapt; PKG=ca.velnonia.moniteurdesites
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $A; mkdir -p $A/flat $A/gen $A/android/res/values $T/classes/com/android/tools $T/test-classes

for aar in $T/aar-test/*.aar; do unzip -qo "$aar" classes.jar -d $A/test && unzip -qo $A/test/classes.jar -d $T/test-classes; done

res=(); extra=()
for aar in $T/aar/*.aar; do
  d=$A/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] || continue
  # Ni les couleurs dynamiques d'API 31+ ni les <macro> ne passent cet aapt2 : les macros sont remplacées par leur valeur.
  rm -rf "$d"/res/{values-v31,values-v34,color-v31}
  if grep -q '<macro ' "$d/res/values/values.xml"; then
    perl -0777 -i -pe 'BEGIN { open V, "<", shift; local $/; $v = <V>; $m{$1} = $2 while $v =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g }
      s/\s*<macro [^>]*>[^<]*<\/macro>//g; s/\@macro\/(\w+)/$m{$1}/g' "$d/res/values/values.xml" $(grep -rl -e '@macro/' -e '<macro ' "$d/res")
  fi
  aapt2 compile --dir "$d/res" -o "$A/flat/${d##*/}.zip"
  res+=(-R "$A/flat/${d##*/}.zip")
  [ -s "$d/R.txt" ] && extra+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done

# Les identifiants des R.java livrés restent : --stable-ids les reprend (les styles ont '.' où le champ a '_').
awk -v p=$PKG: '/static final class/ { t = $5 } /public static int [A-Za-z0-9_]+ = 0x/ { n = $4; if (t == "style") gsub("_", ".", n); sub(";", "", $6); print p t "/" n " = " $6 }' \
  src/main/java/$(tr . / <<<$PKG)/R.java src/main/java/androidx/fragment/R.java src/main/java/androidx/lifecycle/runtime/R.java | sort -u > $A/ids.txt
echo "${PKG}:attr/lStar = 0x7f030242" >> $A/ids.txt

# android:lStar (API 31) manque à framework-res d'API 29 : un petit paquet « android » le déclare avec son vrai id.
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $A/android/res/values/public.xml
echo '<manifest package="android"/>' > $A/android/AndroidManifest.xml
aapt2 compile --dir $A/android/res -o $A/android.zip
aapt2 link -x --manifest $A/android/AndroidManifest.xml -o $A/android.apk $A/android.zip

aapt2 compile --dir src/main/res -o $A/flat/app.zip
aapt2 link -o $T/app.ap_ -I $FW -I $A/android.apk --manifest src/main/AndroidManifest.xml --version-name 1.4.0 \
  --auto-add-overlay --stable-ids $A/ids.txt --java $A/gen "${extra[@]}" "${res[@]}" -R $A/flat/app.zip

# Les R.java livrés restent ; ceux des autres bibliothèques sont compilés ici.
rm $A/gen/$(tr . / <<<$PKG)/R.java $A/gen/androidx/fragment/R.java $A/gen/androidx/lifecycle/runtime/R.java
javac -nowarn -d $T/classes $(find $A/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" $PKG > $T/classes/com/android/tools/test_config.properties
