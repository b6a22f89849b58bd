// Part of the backend stand-in (see ShopServer): the endpoints of the app's doctor jobs (contacts, groups,
// friend requests, doctors found by their discount code, the customer-service user, the message board).
// Tables: "doctors" {usersId, nickname, head, token (IM id), sex, hname, dname, jobTitle, jobCode, discountCode};
// "usersgroups" {usersIdOne (owner), usersIdTwo (contact), groupsId ("" = none)}; "groups" {id, usersId, name};
// "friendsmessage" {id, usersIdOne (from), usersIdTwo (to), state ("0" = waiting)};
// "sysUsers" {id, roleId, token, head, uuid (IM id), name}; "guestbook" {id, usersId, content, createTime, type ("0" =
// the user's own message, "1" = a reply), nickname, head (of the replier; the user's own are read from "users")}.
// Other people are base's table "users".
package shop;

import com.google.gson.JsonObject;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DoctorApi {
    static void register(ShopServer shop) {
        shop.on("usersgroups/directory", r -> {
            List<JsonObject> heros = new ArrayList<>();
            for (JsonObject contact : shop.where("usersgroups", "usersIdOne", r.get("usersId"))) {
                JsonObject person = person(shop, contact.get("usersIdTwo").getAsString());
                if (person != null && text(person, "nickname").contains(r.get("nickname"))) {
                    heros.add(hero(person));
                }
            }
            // 按昵称的拼音排序
            Collator collator = Collator.getInstance(Locale.CHINA);
            heros.sort((a, b) -> collator.compare(text(a, "nickname"), text(b, "nickname")));
            return ShopServer.list(heros);
        });
        shop.on("usersgroups/findDoctorsInfo", r -> {
            JsonObject person = person(shop, r.get("usersIdTwo"));
            JsonObject contact = person == null ? null : contact(shop, r.get("usersIdOne"), text(person, "usersId"));
            if (contact == null) {
                throw new ShopServer.Fail("联系人不存在");
            }
            JsonObject info = hero(person);
            for (String field : new String[]{"sex", "hname", "dname", "jobTitle", "jobCode"}) {
                info.addProperty(field, text(person, field));
            }
            JsonObject group = shop.find("groups", "id", text(contact, "groupsId"));
            info.addProperty("name", group == null ? "" : text(group, "name"));
            JsonObject data = new JsonObject();
            data.add("doctorsInfo", info);
            return data;
        });
        shop.on("usersgroups/delete", r -> {
            JsonObject person = person(shop, r.get("usersIdTwo"));
            JsonObject contact = person == null ? null : contact(shop, r.get("usersIdOne"), text(person, "usersId"));
            if (contact == null) {
                throw new ShopServer.Fail("联系人不存在");
            }
            shop.table("usersgroups").remove(contact);
            return null;
        });
        shop.on("usersgroups/findByGroupsId", r -> {
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject contact : shop.where("usersgroups", "groupsId", r.get("id"))) {
                members.add(hero(person(shop, contact.get("usersIdTwo").getAsString())));
            }
            return ShopServer.list(members);
        });
        shop.on("groups/list", r -> {
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject group : shop.where("groups", "usersId", r.get("usersId"))) {
                JsonObject row = group.deepCopy();
                row.addProperty("count", String.valueOf(shop.where("usersgroups", "groupsId", text(group, "id")).size()));
                groups.add(row);
            }
            return ShopServer.list(groups);
        });
        shop.on("groups/add", r -> {
            JsonObject group = new JsonObject();
            group.addProperty("id", shop.nextId());
            group.addProperty("usersId", r.get("usersId"));
            group.addProperty("name", r.get("name"));
            shop.table("groups").add(group);
            setMembers(shop, group, r.get("usersIdList"));
            return null;
        });
        shop.on("groups/updateGroups", r -> {
            JsonObject group = group(shop, r.get("id"), r.get("usersId"));
            group.addProperty("name", r.get("name"));
            setMembers(shop, group, r.get("usersIdList"));
            return null;
        });
        shop.on("groups/deleteGroups", r -> {
            JsonObject group = group(shop, r.get("id"), r.get("usersId"));
            setMembers(shop, group, "");
            shop.table("groups").remove(group);
            return null;
        });
        shop.on("friendsmessage/newFriends", r -> {
            List<JsonObject> heros = new ArrayList<>();
            for (JsonObject message : shop.where("friendsmessage", "usersIdTwo", r.get("usersId"))) {
                JsonObject person = person(shop, text(message, "usersIdOne"));
                if (text(message, "state").equals(r.get("type")) && person != null) {
                    heros.add(hero(person));
                }
            }
            return ShopServer.page(heros, r);
        });
        shop.on("friendsmessage/add", r -> {
            if (person(shop, r.get("usersIdTwo")) == null) {
                throw new ShopServer.Fail("用户不存在");
            }
            if (!"0".equals(state(shop, r.get("usersIdOne"), r.get("usersIdTwo")))) {
                throw new ShopServer.Fail("已发送添加申请");
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", shop.nextId());
            message.addProperty("usersIdOne", r.get("usersIdOne"));
            message.addProperty("usersIdTwo", r.get("usersIdTwo"));
            message.addProperty("state", "0");
            shop.table("friendsmessage").add(message);
            return null;
        });
        shop.on("doctors/findByDiscountCode", r -> {
            JsonObject doctor = shop.find("doctors", "discountCode", r.get("discountCode"));
            if (doctor == null || r.get("discountCode").isEmpty()) {
                throw new ShopServer.Fail("医生不存在");
            }
            JsonObject info = doctor.deepCopy();
            info.addProperty("state", state(shop, r.get("usersId"), text(doctor, "usersId")));
            JsonObject data = new JsonObject();
            data.add("doctorsInfo", info);
            return data;
        });
        shop.on("users/getSysUser", r -> {
            JsonObject sysUser = shop.find("sysUsers", "uuid", r.get("uuid"));
            if (sysUser == null) {
                throw new ShopServer.Fail("用户不存在");
            }
            JsonObject data = new JsonObject();
            data.add("sysUser", sysUser);
            return data;
        });
        shop.on("guestbook/findByUsersId", r -> {
            JsonObject user = shop.find("users", "id", r.get("usersId"));
            List<JsonObject> messages = new ArrayList<>();
            for (JsonObject message : shop.where("guestbook", "usersId", r.get("usersId"))) {
                JsonObject row = message.deepCopy();
                if (text(row, "type").equals("0") && user != null) {
                    row.addProperty("nickname", text(user, "nickname"));
                    row.addProperty("head", text(user, "head"));
                }
                messages.add(row);
            }
            return ShopServer.list(messages);
        });
        shop.on("guestbook/add", r -> {
            JsonObject user = shop.find("users", "id", r.get("usersId"));
            if (user == null) {
                throw new ShopServer.Fail("请先登录");
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", shop.nextId());
            message.addProperty("usersId", r.get("usersId"));
            message.addProperty("content", r.get("content"));
            message.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            message.addProperty("type", "0");
            shop.table("guestbook").add(message);
            return null;
        });
    }

    /** A doctor or another user, by backend id or IM id (the app sends the IM id after opening a chat from the list). */
    private static JsonObject person(ShopServer shop, String id) {
        for (String table : new String[]{"doctors", "users"}) {
            String idField = table.equals("doctors") ? "usersId" : "id";
            JsonObject row = shop.find(table, idField, id);
            if (row == null) {
                row = shop.find(table, "token", id);
            }
            if (row != null) {
                JsonObject person = row.deepCopy();
                person.addProperty("usersId", text(row, idField));
                return person;
            }
        }
        return null;
    }

    /** {usersId, head, nickname, token} of a person. */
    private static JsonObject hero(JsonObject person) {
        JsonObject hero = new JsonObject();
        for (String field : new String[]{"usersId", "head", "nickname", "token"}) {
            hero.addProperty(field, text(person, field));
        }
        return hero;
    }

    private static JsonObject contact(ShopServer shop, String owner, String usersId) {
        for (JsonObject contact : shop.where("usersgroups", "usersIdOne", owner)) {
            if (text(contact, "usersIdTwo").equals(usersId)) {
                return contact;
            }
        }
        return null;
    }

    /** "0" while the user has neither the doctor as a contact nor a request to the doctor waiting, else "1". */
    private static String state(ShopServer shop, String usersId, String doctorId) {
        if (contact(shop, usersId, doctorId) != null) {
            return "1";
        }
        for (JsonObject message : shop.where("friendsmessage", "usersIdOne", usersId)) {
            if (text(message, "usersIdTwo").equals(doctorId) && text(message, "state").equals("0")) {
                return "1";
            }
        }
        return "0";
    }

    private static JsonObject group(ShopServer shop, String id, String usersId) {
        JsonObject group = shop.find("groups", "id", id);
        if (group == null || !text(group, "usersId").equals(usersId)) {
            throw new ShopServer.Fail("分组不存在");
        }
        return group;
    }

    /** The owner's contacts listed in "u1,u2" join the group; its other members leave it. */
    private static void setMembers(ShopServer shop, JsonObject group, String usersIdList) {
        List<String> ids = Arrays.asList(usersIdList.split(","));
        String groupId = text(group, "id");
        for (JsonObject contact : shop.where("usersgroups", "usersIdOne", text(group, "usersId"))) {
            if (ids.contains(text(contact, "usersIdTwo"))) {
                contact.addProperty("groupsId", groupId);
            } else if (text(contact, "groupsId").equals(groupId)) {
                contact.addProperty("groupsId", "");
            }
        }
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
