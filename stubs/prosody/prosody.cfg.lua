-- Config of Debian's prosody, the chat's XMPP server here (the server replacement's xmppConfig
-- names it: host 127.0.0.1, port 5222, domain localhost). Run from the project root:
--     mkdir -p target/prosody && prosody --config stubs/prosody/prosody.cfg.lua
-- Clients connect without TLS and log in with plain passwords. The accounts (each app user's, the
-- robot's, the notaries') are made by the robot stand-in, appserver.Robot, through in-band
-- registration, which only 127.0.0.1 may use.
run_as_root = true
data_path = "target/prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
allowlist_registration_only = true
log = { info = "*console" }
certificates = "."

VirtualHost "localhost"
