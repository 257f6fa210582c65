-- The tests' Lua app (compiled into the test assets as startup.luac): its functions keep what
-- the app hands them, and give it back; dotted calls libraries of dotted namespaces.
received = "nothing yet"
function keep(value)
  received = value
end
function kept()
  return received
end
function fail()
  local t = nil
  return t.field
end
function dotted()
  return kony.net.isNetworkAvailable(3), kony.net.HttpRequest ~= nil, kony.ui.TabPane.addTab ~= nil
end
