#!/bin/bash
# Starts the story server on this machine: a throwaway PostgreSQL cluster and parse-server, both on
# 127.0.0.1, with the application id and port that the app's res/values/settings.xml names; then
# loads the sample rows if they are missing. server/stop.sh ends both.
set -e
cd "$(dirname "$0")"
settings=../src/main/res/values/settings.xml
APP_ID=$(sed -n 's/.*name="parse_app_id"[^>]*>\([^<]*\)<.*/\1/p' $settings)
URL=$(sed -n 's/.*name="parse_server_url"[^>]*>\([^<]*\)<.*/\1/p' $settings)
PORT=$(echo "$URL" | sed 's|.*:\([0-9]*\)/.*|\1|')
PGPORT=${PGPORT:-54329}
PG=/usr/lib/postgresql/15/bin
DATA=/tmp/rrnk-story-server   # outside the checkout, so that the postgres user can reach it
[ -d node_modules ] || npm install --no-audit --no-fund --loglevel=error
if [ ! -f $DATA/PG_VERSION ]; then
    mkdir -p $DATA
    chown postgres $DATA
    runuser -u postgres -- $PG/initdb -D $DATA -A trust -U postgres -E UTF8 --no-sync >/dev/null
fi
runuser -u postgres -- $PG/pg_ctl -D $DATA -l $DATA/postgres.log -w \
    -o "-p $PGPORT -c listen_addresses=127.0.0.1 -c unix_socket_directories=''" start >/dev/null
MASTER_KEY=$(head -c 24 /dev/urandom | od -An -tx1 | tr -d ' \n')
nohup node_modules/.bin/parse-server --appId "$APP_ID" --masterKey "$MASTER_KEY" --host 127.0.0.1 --port "$PORT" \
    --databaseURI "postgres://postgres@127.0.0.1:$PGPORT/postgres" --serverURL "http://127.0.0.1:$PORT/parse" \
    --mountPath /parse > parse-server.log 2>&1 &
echo $! > parse-server.pid
for i in $(seq 120); do
    curl -sf "http://127.0.0.1:$PORT/parse/health" >/dev/null && break
    sleep 0.5
done
curl -sf "http://127.0.0.1:$PORT/parse/health" >/dev/null || { cat parse-server.log; exit 1; }

api() { # method path [json]
    curl -s -X "$1" -H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" \
        -H "Content-Type: application/json" "http://127.0.0.1:$PORT/parse/$2" ${3:+-d "$3"}
}
# Anyone may read; only the master key writes.
CLP='"classLevelPermissions": {"find": {"*": true}, "get": {"*": true}, "count": {"*": true},
    "create": {}, "update": {}, "delete": {}, "addField": {}}'
api POST schemas/MetaData '{"fields": {"rrnk_version": {"type": "Number"}, "rrnk_total_item": {"type": "Number"},
    "rrnk_ad_network": {"type": "String"}}, '"$CLP"'}' >/dev/null
api POST schemas/Item '{"fields": {"title": {"type": "String"}, "text": {"type": "String"},
    "isVerified": {"type": "Boolean"}}, '"$CLP"'}' >/dev/null
# rrnk_version equals the manifest's versionCode (no update needed); 103 bundled stories are below
# rrnk_total_item + 88, so the main screen offers the new stories.
if api GET 'classes/MetaData?where=%7B%22rrnk_version%22%3A%7B%22%24exists%22%3Atrue%7D%7D&count=1&limit=0' | grep -q '"count":0'; then
    api POST classes/MetaData '{"rrnk_version": 1, "rrnk_total_item": 20, "rrnk_ad_network": "fb"}' >/dev/null
fi
# Twelve stories, created one after another (the app pages them by createdAt); story 6 is not verified.
if api GET 'classes/Item?where=%7B%22isVerified%22%3A%7B%22%24exists%22%3Atrue%7D%7D&count=1&limit=0' | grep -q '"count":0'; then
    for i in $(seq 12); do
        verified=true
        [ "$i" = 6 ] && verified=false
        api POST classes/Item '{"title": "Server story '"$i"'", "isVerified": '"$verified"',
            "text": "Story '"$i"' from the story server.\nIts second line.\nAnd a third."}' >/dev/null
    done
fi
echo "story server: http://127.0.0.1:$PORT/parse (application id $APP_ID)"
