# Unpacks the support and Play services AARs that Maven copied to target/aar: their classes go
# to target/classes, their res/ to aapt, which writes R for the app, the library and each AAR,
# and the resource apk that Robolectric reads. $1 is Debian's framework-res.apk.
set -e
fw=$1; t=target; mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do d=$t/aar/$(basename $a .aar); rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/classes -x 'META-INF/*'
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && res+=(-S $d/res)
  pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); done
extra=$(IFS=:; echo "${pk[*]}:com.synezo.fooldreamlib")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $fw \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
