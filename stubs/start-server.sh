#!/bin/bash
# Starts the stand-in server (stubs/server/Server.java, NOT the real services) in the background on
# localhost:80 unless something already answers there, then waits until it answers.
# Needs root (port 80) and a JDK 17+. Log: ${STUB_LOG:-/tmp/kidsapp-stub-server.log};
# stored POSTs: ${STUB_STORE:-/tmp/kidsapp-stub-store}. Stop it with: kill $(cat /tmp/kidsapp-stub-server.pid)
cd "$(dirname "$0")/.." || exit 1
LOG=${STUB_LOG:-/tmp/kidsapp-stub-server.log}
STORE=${STUB_STORE:-/tmp/kidsapp-stub-store}

answers() {
	exec 3<>/dev/tcp/localhost/80 || return 1
	printf 'GET / HTTP/1.0\r\nHost: api.kidsapp.example\r\n\r\n' >&3
	head -c 12 <&3 | grep -q '^HTTP/' ; local rc=$?
	exec 3<&- 3>&-
	return $rc
}

if answers 2>/dev/null; then
	echo "stand-in server already answers on localhost:80"
	exit 0
fi
nohup java stubs/server/Server.java stubs/data "$STORE" 80 >"$LOG" 2>&1 &
echo $! >/tmp/kidsapp-stub-server.pid
for i in $(seq 1 60); do
	if answers 2>/dev/null; then
		echo "stand-in server started on localhost:80 (pid $(cat /tmp/kidsapp-stub-server.pid), log $LOG)"
		exit 0
	fi
	sleep 0.5
done
echo "stand-in server did not answer; see $LOG" >&2
exit 1
