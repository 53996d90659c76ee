#!/bin/bash
# Builds the app's resources: unpacks each AAR (its classes go to target/classes) and apklib (its
# src is a source root in pom.xml), compiles their res, the stand-ins' res and src/main/res with
# Debian's aapt2, links them against Debian's framework-res.apk, writes R.java for the app and
# every library package, and tells Robolectric where the linked resources are.
set -e
T=target; rm -rf $T/aar-x $T/generated-sources/r $T/flat; mkdir -p $T/aar-x $T/generated-sources/r $T/classes $T/flat $T/test-classes/com/android/tools
for f in $T/aars/*.aar $T/apklibs/*.apklib; do n=$(basename ${f%.*}); mkdir -p $T/aar-x/$n; unzip -q -o $f -d $T/aar-x/$n; [ -f $T/aar-x/$n/classes.jar ] && unzip -q -o $T/aar-x/$n/classes.jar -d $T/classes -x 'META-INF/*' || true; done
# API 29's framework-res lacks android:lStar, which androidx.core's styleable names: keep the field name with a local attribute.
sed -i "s/<attr name=\"android:lStar\"\/>/<attr format=\"float\" name=\"android_lStar\"\/>/" $T/aar-x/core-*/res/values/values.xml
# PullToRefresh 2.1.1 (the one release served) only shows the spinner on setRefreshing(); the app calls it to load its lists, as later releases do: call the refresh listener there too.
sed -i 's/setState(State.MANUAL_REFRESHING, doScroll);/&\n\t\t\tif (null != mOnRefreshListener2) { if (mCurrentMode == Mode.PULL_FROM_END) mOnRefreshListener2.onPullUpToRefresh(this); else mOnRefreshListener2.onPullDownToRefresh(this); } else if (null != mOnRefreshListener) mOnRefreshListener.onRefresh(this);/' $T/aar-x/library-2.1.1/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java
LINK=""; PKGS=""
for d in $T/aar-x/*; do if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then n=$(basename $d); aapt2 compile --dir $d/res -o $T/flat/$n.zip; LINK="$LINK -R $T/flat/$n.zip"; PKGS="$PKGS:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"; fi; done
aapt2 compile --dir stubs/libs/res -o $T/flat/stubs.zip; LINK="$LINK -R $T/flat/stubs.zip"
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml --auto-add-overlay $LINK -R $T/flat/app.zip --extra-packages ${PKGS#:} --java $T/generated-sources/r -o $T/app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
