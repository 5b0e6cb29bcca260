#!/usr/bin/env bash
# Starts the dashboard applet in AppletHost (the stand-in for the browser's Java plug-in) against the
# running server (bash start.sh), under Xvfb where there is no display. Pages that the applet opens are
# saved to target/documents. Usage: bash stubs/plugin/run.sh [CODEBASE]
set -e
cd "$(dirname "$0")/../.."
CODEBASE=${1:-http://127.0.0.1:8765/ivDashboard/}
mvn -B -q install -DskipTests
mvn -B -q -pl 002_dashboard dependency:build-classpath -Dmdep.outputFile=target/applet.classpath
CP="002_dashboard/target/dashboard-1.0.2.jar:$(cat 002_dashboard/target/applet.classpath)"
RUN=(java stubs/plugin/AppletHost.java "$CODEBASE" target/documents "$CP")
if [ -z "$DISPLAY" ]; then
  command -v xvfb-run >/dev/null || { apt-get update && apt-get install -y xvfb xauth; }
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "${RUN[@]}"
fi
exec "${RUN[@]}"
