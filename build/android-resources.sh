#!/usr/bin/env bash
# Paso de construcción (lo llama pom.xml en generate-sources): desempaqueta los AAR que
# maven-dependency-plugin copia en target/aars, pone sus clases en el class path, genera R con
# aapt a partir de src/main/res y de los recursos de cada AAR, y escribe el apk de recursos y
# la configuración que Robolectric lee, y el certificado del sustituto del servicio REST.
set -euo pipefail
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=()
for f in $T/aars/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    out=$T/classes
    case $(basename "$f") in androidx.test.*) out=$T/test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    if [ $out = $T/classes ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J $T/generated-sources/r -F $T/resources.ap_
# Certificado autofirmado de 127.0.0.1 para el sustituto HTTPS del servicio REST (stubs/server).
if [ ! -f $T/stub-tls.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore $T/stub-tls.p12 \
        -storepass medicamentario -keypass medicamentario
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=edu.garvenex.aplicmult.tfm.medicamentario.android
CONF
