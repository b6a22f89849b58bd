// Part of the backend stand-in (see ShopServer): the endpoints of the app's doctor jobs (contacts, groups,
// friend requests, doctors found by their discount code, the customer-service user, the message board).
// Tables: "doctors" {usersId, nickname, head, token (IM id), sex, hname, dname, jobTitle, jobCode, discountCode};
// "usersgroups" {usersIdOne (owner), usersIdTwo (contact), groupsId ("" = none)}; "groups" {id, usersId, name};
// "friendsmessage" {usersIdOne (from), usersIdTwo (to), state ("0" = waiting)};
// "sysUsers" {id, head, uuid (IM id), name}; "guestbook" {usersId, content, createTime, type ("0" = the user's own
// message, "1" = a reply), nickname, head (of the replier; the user's own are read from base's "users")}.
package shop;

import static shop.ShopServer.data;
import static shop.ShopServer.need;
import static shop.ShopServer.pick;
import static shop.ShopServer.str;

import com.google.gson.JsonObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class DoctorApi {
    static void register(ShopServer shop) {
        shop.on("usersgroups/directory", r -> {
            List<JsonObject> heros = new ArrayList<>();
            for (JsonObject contact : shop.where("usersgroups", "usersIdOne", r.get("usersId"))) {
                JsonObject person = person(shop, str(contact, "usersIdTwo"));
                if (person != null && str(person, "nickname").contains(r.get("nickname"))) {
                    heros.add(hero(person));
                }
            }
            // 按昵称的拼音排序
            Collator collator = Collator.getInstance(Locale.CHINA);
            heros.sort((a, b) -> collator.compare(str(a, "nickname"), str(b, "nickname")));
            return ShopServer.list(heros);
        });
        shop.on("usersgroups/findDoctorsInfo", r -> {
            JsonObject person = person(shop, r.get("usersIdTwo"));
            JsonObject contact = needContact(shop, r.get("usersIdOne"), person);
            JsonObject info = pick(person, "usersId", "head", "nickname", "sex", "hname", "dname", "jobTitle", "jobCode");
            info.addProperty("name", str(shop.find("groups", "id", str(contact, "groupsId")), "name"));
            return data("doctorsInfo", info);
        });
        shop.on("usersgroups/delete", r -> {
            shop.table("usersgroups").remove(needContact(shop, r.get("usersIdOne"), person(shop, r.get("usersIdTwo"))));
            return null;
        });
        shop.on("usersgroups/findByGroupsId", r -> {
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject contact : shop.where("usersgroups", "groupsId", r.get("id"))) {
                members.add(hero(person(shop, str(contact, "usersIdTwo"))));
            }
            return ShopServer.list(members);
        });
        shop.on("groups/list", r -> {
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject group : shop.where("groups", "usersId", r.get("usersId"))) {
                JsonObject row = group.deepCopy();
                row.addProperty("count", String.valueOf(shop.where("usersgroups", "groupsId", str(group, "id")).size()));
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
                JsonObject person = person(shop, str(message, "usersIdOne"));
                if (str(message, "state").equals(r.get("type")) && person != null) {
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
            message.addProperty("usersIdOne", r.get("usersIdOne"));
            message.addProperty("usersIdTwo", r.get("usersIdTwo"));
            message.addProperty("state", "0");
            shop.table("friendsmessage").add(message);
            return null;
        });
        shop.on("doctors/findByDiscountCode", r -> {
            JsonObject doctor = need(shop.find("doctors", "discountCode", r.get("discountCode")), "医生不存在");
            JsonObject info = doctor.deepCopy();
            info.addProperty("state", state(shop, r.get("usersId"), str(doctor, "usersId")));
            return data("doctorsInfo", info);
        });
        shop.on("users/getSysUser", r -> data("sysUser", need(shop.find("sysUsers", "uuid", r.get("uuid")), "用户不存在")));
        shop.on("guestbook/findByUsersId", r -> {
            JsonObject user = shop.find("users", "id", r.get("usersId"));
            List<JsonObject> messages = new ArrayList<>();
            for (JsonObject message : shop.where("guestbook", "usersId", r.get("usersId"))) {
                JsonObject row = message.deepCopy();
                if (str(row, "type").equals("0") && user != null) {
                    row.addProperty("nickname", str(user, "nickname"));
                    row.addProperty("head", str(user, "head"));
                }
                messages.add(row);
            }
            return ShopServer.list(messages);
        });
        shop.on("guestbook/add", r -> {
            BaseApi.user(shop, r.get("usersId"));
            JsonObject message = new JsonObject();
            message.addProperty("usersId", r.get("usersId"));
            message.addProperty("content", r.get("content"));
            message.addProperty("createTime", ShopServer.now());
            message.addProperty("type", "0");
            shop.table("guestbook").add(message);
            return null;
        });
    }

    /** A doctor by backend id or IM id (the app sends the IM id after opening a chat from the list), or null. */
    private static JsonObject person(ShopServer shop, String id) {
        JsonObject doctor = shop.find("doctors", "usersId", id);
        return doctor != null ? doctor : shop.find("doctors", "token", id);
    }

    /** {usersId, head, nickname, token} of a person. */
    private static JsonObject hero(JsonObject person) {
        return pick(person, "usersId", "head", "nickname", "token");
    }

    /** The owner's contact row of the person, or null. */
    static JsonObject contact(ShopServer shop, String owner, String usersId) {
        return shop.find("usersgroups", "usersIdOne", owner, "usersIdTwo", usersId);
    }

    /** The owner's contact row of the person, or a Fail. */
    private static JsonObject needContact(ShopServer shop, String owner, JsonObject person) {
        return need(person == null ? null : contact(shop, owner, str(person, "usersId")), "联系人不存在");
    }

    /** "0" while the user has neither the doctor as a contact nor a request to the doctor waiting, else "1". */
    private static String state(ShopServer shop, String usersId, String doctorId) {
        return contact(shop, usersId, doctorId) != null
                || shop.find("friendsmessage", "usersIdOne", usersId, "usersIdTwo", doctorId, "state", "0") != null ? "1" : "0";
    }

    private static JsonObject group(ShopServer shop, String id, String usersId) {
        return need(shop.find("groups", "id", id, "usersId", usersId), "分组不存在");
    }

    /** The owner's contacts listed in "u1,u2" join the group; its other members leave it. */
    private static void setMembers(ShopServer shop, JsonObject group, String usersIdList) {
        List<String> ids = Arrays.asList(usersIdList.split(","));
        String groupId = str(group, "id");
        for (JsonObject contact : shop.where("usersgroups", "usersIdOne", str(group, "usersId"))) {
            if (ids.contains(str(contact, "usersIdTwo"))) {
                contact.addProperty("groupsId", groupId);
            } else if (str(contact, "groupsId").equals(groupId)) {
                contact.addProperty("groupsId", "");
            }
        }
    }
}
