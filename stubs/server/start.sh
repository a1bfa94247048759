#!/usr/bin/env bash
# Starts the stand-in server (stubs/server/Server.java) once, with its TLS key made here, and prints the JVM flags that reach it.
set -e
dir=$(cd "$(dirname "$0")" && pwd)
keys=$dir/keys
if [ ! -f "$keys/truststore.jks" ]; then
  mkdir -p "$keys"
  san=ip:127.0.0.1$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' "$dir/hosts")
  keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -ext EKU=serverAuth -keystore "$keys/keystore.jks" -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$keys/keystore.jks" -storepass changeit -file "$keys/server.cer"
  keytool -importcert -noprompt -alias server -file "$keys/server.cer" -keystore "$keys/truststore.jks" -storepass changeit
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
if ! up; then
  nohup java -Dserver.dir="$dir" "$dir/Server.java" 80 443 >"$keys/server.log" 2>&1 </dev/null &
  pid=$!
  for i in $(seq 1 150); do up || ! kill -0 $pid 2>/dev/null && break; sleep 0.2; done
  up || { cat "$keys/server.log"; exit 1; }
fi
echo "-Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$keys/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit"
