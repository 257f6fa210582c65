-- The tests' form (ScriptFormTest): showHome shows a form with a flex container holding a label,
-- an empty label and a button; the button's click changes the label's text and shows an alert,
-- whose handler changes it again.
function onAnswer(confirmed)
  lblGreeting.text = confirmed and "Thanks" or "Maybe later"
end

function onGo(button)
  lblGreeting.text = "Clicked " .. button.id
  alert({message = "Go on?", alerttype = constants.ALERT_TYPE_CONFIRMATION, alerthandler = onAnswer})
end

function showHome()
  local form = window.Form2({id = "frmLua", title = "Lua"}, {}, {})
  local flex = window.FlexContainer({id = "flxMain", width = "100%", height = "100%"}, {}, {})
  lblGreeting = window.Label({id = "lblGreeting", text = "Hello", top = "10dp", width = "200dp",
    height = "40dp", skin = {fontColor = "#0000ff"}}, {}, {})
  local empty = window.Label({id = "lblEmpty", text = "", top = "50dp"}, {}, {})
  local button = window.Button({id = "btnGo", text = "Go", top = "100dp", onclick = onGo}, {}, {})
  FlexContainer.add(flex, lblGreeting, empty, button)
  FlexContainer.add(form, flex)
  mvc.show(form)
end

-- showList shows a form with a segment of two rows (each a flex container holding a label);
-- emptyList, on the looper thread, sets the segment's data to no rows and gives it a skin.
function showList()
  local form = window.Form2({id = "frmList"}, {}, {})
  local row = window.FlexContainer({id = "flxRow", height = "40dp"}, {}, {})
  FlexContainer.add(row, window.Label({id = "lblName"}, {}, {}))
  seg = window.SegmentedUI2({id = "seg", width = "100%", height = "200dp", rowtemplate = row,
    widgetdatamap = {lblName = "name"}, data = {{name = "apple"}, {name = "pear"}}}, {}, {})
  FlexContainer.add(form, seg)
  mvc.show(form)
end

function emptyList()
  seg.data = {}
  seg.skin = {backgroundColor = "#ff0000"}
end
