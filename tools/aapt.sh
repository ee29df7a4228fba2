#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AAR dependencies, puts their classes on the
# classpath (target/classes), makes R.java and resources.ap_ with Debian's aapt, and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
mkdir -p src/main/assets $t/classes $t/generated-sources/r $t/aapt-ids/res/values $t/test-classes/com/android/tools

res_dirs=()
packages=()
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    # aapt v1 rejects some values written by newer tools.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} + 2>/dev/null || true
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x "META-INF/*" -d $t/classes 2>/dev/null || true
    done
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

ap=$t/resources.ap_
if [ ! -f $ap ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $t/aars -newer $ap -print -quit 2>/dev/null)" ]; then
  # aapt v1 cannot resolve forward @id references: declare every id name found.
  { echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $t/aars/*/res 2>/dev/null | sed -E 's/@\+?id\///' | sort -u |
      sed 's/.*/  <item type="id" name="&"\/>/'
    echo '</resources>'; } > $t/aapt-ids/res/values/ids.xml
  rm -rf $t/generated-sources/r/*
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_dirs[@]}" -S $t/aapt-ids/res -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $ap
fi

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$ap
android_custom_package=com.bridania.master
EOF
