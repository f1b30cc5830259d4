-- A game script for the Corona host stand-in: requires the four plugins and calls each of their
-- functions in turn, printing every field of each event that comes back. A step that waits for an
-- event goes on when an event of that type (or Chartboost phase) arrives.
local chartboost = require "plugin.chartboost"
local fb = require "plugin.fbLib"
local googleplus = require "plugin.googleplus"
local ixberia = require "plugin.ixberia"

local steps, current = {}, 0
local listener

local function step(name, waitFor, call)
  steps[#steps + 1] = { name = name, waitFor = waitFor, call = call }
end

local function nextStep()
  current = current + 1
  local s = steps[current]
  if not s then
    print("-- done")
    return
  end
  print("-- " .. s.name)
  s.call()
  if not s.waitFor then
    nextStep()
  end
end

function listener(event)
  local fields = {}
  for k, v in pairs(event) do
    fields[#fields + 1] = k .. "=" .. tostring(v)
  end
  table.sort(fields)
  print("event: " .. table.concat(fields, " "))
  local s = steps[current]
  if s and s.waitFor == (event.type or event.phase) then
    nextStep()
  end
end

step("ixberia.init", nil, function() ixberia.init(listener) end)
step("chartboost.init", nil, function() chartboost.init("app-1", "signature-1", listener) end)
step("chartboost.cache home", "cache", function() chartboost.cache("home") end)
step("chartboost.show home", "isShown", function() chartboost.show("home") end)
step("chartboost.hide", "close", function() chartboost.hide() end)
step("chartboost.show level (nothing cached)", "fail", function() chartboost.show("level") end)
step("chartboost.memoryPrint", nil, function() chartboost.memoryPrint() end)

step("googleplus.init", nil, function() googleplus.init("10", "20", listener) end)


step("fb.checkTimeStamp", "timeStamp", function() fb.checkTimeStamp(listener) end)
step("fb.getTimeStamp", "getTimeStamp", function() fb.getTimeStamp(listener) end)
step("fb.login read", "login", function() fb.login("read", "false", listener) end)
step("ixberia.sendLog", nil, function() ixberia.sendLog("level", "3") end)
step("ixberia.getRecommendations", nil, function() ixberia.getRecommendations("all") end)
step("ixberia.show", nil, function() ixberia.show("slam dunk") end)
step("fb.isLoggedin", "isLoggedIn", function() fb.isLoggedin(listener) end)
step("fb.hasFriendsApp", "hasFriends", function() fb.hasFriendsApp(listener) end)
step("fb.friendsRanking", "friends", function() fb.friendsRanking(listener) end)
step("fb.getSessionPermission", "permissions", function() fb.getSessionPermission(listener) end)
step("fb.postLevel without publish_actions", "publishPermissionLevel", function() fb.postLevel("3", listener) end)
step("fb.login post", "publishPermissionLogin", function() fb.login("post", "true", listener) end)
step("fb.postLevel", "postLevel", function() fb.postLevel("5", listener) end)
step("fb.postMessage", "post", function()
  fb.postMessage("Slam dunk", "I scored 5", "Level 5", "https://game.example/dunk.png", "https://game.example", listener)
end)
step("fb.postGraphStory", "postGraphStory", function()
  fb.postGraphStory("play", "game", "https://game.example/og/game", listener)
end)
step("fb.showDialog apprequests", "inviteFriends", function()
  fb.showDialog("apprequests", "Play with me", "Come and shoot hoops", nil, nil, nil, listener)
end)
step("fb.showDialog feeds", "bragFriends", function()
  fb.showDialog("feeds", "Slam dunk", "I scored 5", "Level 5", "https://game.example/dunk.png", "https://game.example", listener)
end)
step("fb.inviteFriends", "inviteFriends", function()
  fb.inviteFriends("apprequests", "Play with me", "Come and shoot hoops", "1002,1003", listener)
end)
step("fb.getRequest", "getRequest", function() fb.getRequest() end)
step("fb.deleteRequest", nil, function() fb.deleteRequest("5001_1001") end)
step("fb.getRequest after the delete", "getRequest", function() fb.getRequest() end)
step("fb.sendRequest", "sendRequest", function() fb.sendRequest("Energy", "Take this energy", "1002") end)
step("fb.askRequest", "askRequest", function() fb.askRequest("Energy", "Send me some energy") end)
step("fb.likeUs (the page opens; back in the game the like is checked)", "likeUs", function() fb.likeUs(listener) end)
step("fb.logout", "logout", function() fb.logout(listener) end)

step("googleplus.removeButton", nil, function() googleplus.removeButton() end)
step("ixberia.turnOfAnalytics", nil, function() ixberia.turnOfAnalytics() end)

nextStep()
