#!/usr/bin/env bash
# ./run.sh test|start: see README.md
set -eu
cd "$(dirname "$0")"
PORT=47123 # the address of preferences.ini's pref_server_url
if ! command -v xvfb-run >/dev/null || ! dpkg -s libgtk-3-0 >/dev/null 2>&1; then
	apt-get update && apt-get install -y xvfb libgtk-3-0
fi
MVN=.tools/apache-maven-3.9.9/bin/mvn
if [ ! -x "$MVN" ]; then
	mkdir -p .tools
	(cd .tools && mvn -q dependency:unpack -Dartifact=org.apache.maven:apache-maven:3.9.9:tar.gz:bin -DoutputDirectory=.)
fi
serve() {
	DATA=$(mktemp -d)
	cp -r stubs/data/. "$DATA"
	java stubs/ScmServer.java "$DATA" $PORT &
	SERVER=$!
	until curl -fs -X POST "http://localhost:$PORT/inventory?user=run" >/dev/null; do sleep 1; done
}
trap 'kill $SERVER' EXIT
serve
case "${1:-test}" in
test)
	xvfb-run -a "$MVN" -B clean verify ;;
start)
	if [ -z "${DISPLAY:-}" ]; then
		Xvfb :99 -screen 0 1400x900x24 &
		export DISPLAY=:99
	fi
	"$MVN" -B clean verify
	kill $SERVER && wait $SERVER || serve
	java -jar ~/.m2/repository/org/eclipse/platform/org.eclipse.equinox.launcher/1.6.600/org.eclipse.equinox.launcher-1.6.600.jar \
		-configuration target/work/configuration -data target/workspace -application org.eclipse.ui.ide.workbench ;;
esac
