-- Stands in for the chat server's setup: Debian's prosody on loopback for tests and the start.
-- Paths are relative to the run dir (target/prosody) that run.sh and the backend stand-in start it in.
-- Accounts: prosodyctl --config <this file> register <userId> localhost <password> (creates or overwrites).
run_as_root = true
data_path = "data"
pidfile = "prosody.pid"
log = { info = "prosody.log" }
certificates = "."
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster"; "saslauth"; "disco"; "ping" }
modules_disabled = { "s2s" }
VirtualHost "localhost"
