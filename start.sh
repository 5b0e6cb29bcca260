#!/usr/bin/env bash
# Sets up MariaDB with the stand-in of the scanner's database (stubs/setup-db.sh), builds ivDashboard
# and starts it in Apache Tomcat 9 (from Maven Central) on 127.0.0.1:8765, with the webapps ivDashboard,
# DashboardAuthenticator and iv2 (the stand-in of the scanner's web server, stubs/iv2).
# Stop it with: target/tomcat/bin/shutdown.sh
set -e
cd "$(dirname "$0")"
TOMCAT_VERSION=9.0.98
T=target/tomcat
bash stubs/setup-db.sh
mvn -B -q package -DskipTests
if [ ! -d "$T" ]; then
  mvn -B -q dependency:copy -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:tar.gz -DoutputDirectory=target
  mkdir -p "$T"
  tar xzf target/tomcat-$TOMCAT_VERSION.tar.gz -C "$T" --strip-components=1
  sed -i 's/port="8080"/port="8765" address="127.0.0.1"/; s/port="8005"/port="8766"/' "$T/conf/server.xml"
fi
"$T/bin/shutdown.sh" >/dev/null 2>&1 && sleep 3 || true
# the dashboard folder (IvDashboard.getMakeDashboardDir) and its user languages
mkdir -p /opt/torsano/ivDashboard/user_languages
rm -rf "$T"/webapps/ivDashboard* "$T"/webapps/DashboardAuthenticator* "$T/webapps/iv2"
cp 003_svr/target/ivDashboard.war 005_main/target/DashboardAuthenticator.war "$T/webapps/"
cp -r stubs/iv2 "$T/webapps/iv2"
"$T/bin/startup.sh"
for i in $(seq 60); do
  curl -sf -o /dev/null http://127.0.0.1:8765/iv2/release.properties && curl -sf -o /dev/null http://127.0.0.1:8765/ivDashboard/HandleDashboard && break
  sleep 1
done
echo "Tomcat runs on http://127.0.0.1:8765/ (log: $T/logs/catalina.out)"
