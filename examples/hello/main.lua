-- The example app: its main chunk runs on the looper thread (message 0) and shows a form with a
-- flex container holding a label and a button (window.* make the widgets, FlexContainer.add
-- places them, mvc.show shows the form). A click on the button runs onGo on the looper thread
-- (message 1): it changes the label's text and shows an alert, whose handler gets the answer.
greeting = "Hello from Lua"

function onAnswer(confirmed)
  lblGreeting.text = confirmed and "Thanks" or "Maybe later"
end

function onGo(button)
  lblGreeting.text = "Clicked"
  alert({message = "Shall we go on?", alerttype = constants.ALERT_TYPE_CONFIRMATION,
    alerttitle = "Hello", alerthandler = onAnswer})
end

frmHome = window.Form2({id = "frmHome", title = "Hello"}, {}, {})
flxMain = window.FlexContainer({id = "flxMain", left = "0dp", top = "0dp", width = "100%", height = "100%"}, {}, {})
lblGreeting = window.Label({id = "lblGreeting", text = greeting, left = "10dp", top = "10dp",
  width = "200dp", height = "40dp", skin = {fontColor = "#0000ff", fontSize = 20}}, {}, {})
btnGo = window.Button({id = "btnGo", text = "Go", left = "10dp", top = "60dp", width = "100dp",
  height = "48dp", onclick = onGo}, {}, {})
FlexContainer.add(flxMain, lblGreeting, btnGo)
FlexContainer.add(frmHome, flxMain)
mvc.show(frmHome)
