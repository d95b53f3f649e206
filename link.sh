# Unpacks the AARs that Maven copied to target/dependency: their classes go to target/classes, their
# resources are linked with Capacitor's by Debian's aapt into target/res.ap_, and each library's R class
# is written to target/r.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S $cap/res)
pkgs=
for aar in target/dependency/*.aar; do
  d=${aar%.aar}
  rm -rf $d && unzip -qo $aar -d $d
  unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && res+=(-S $d/res)
  find $d -path '*/res/values/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/' {} +
  [ -s $d/R.txt ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $cap/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/res.ap_ \
  --custom-package com.getcapacitor.android --extra-packages ${pkgs#:}
