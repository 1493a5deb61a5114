// Stand-in for Bungie.net: the made-up account (bungie-account.json) as Destiny components, and the writes that change it.
package net.bungie.standin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import net.bungie.standin.BungieStandIn.ApiError;
import org.json.JSONArray;
import org.json.JSONObject;

final class Account {
    static final long GENERAL = 138197802L, LOST = 215593132L, CURRENCIES = 2689798308L, SUBCLASS = 3284755031L, EMPTY = 2166136261L;
    static final long POWER = 1935470627L, ATTACK = 1480404414L, DEFENSE = 3897883278L, ANY_ENERGY = 1198124803L;
    static final long[] GEAR = {1498876634L, 2465295065L, 953998645L, 3448274439L, 3551918588L, 14239492L, 20886954L, 1585787867L};
    static final long[] ARMOR_STATS = {2996146975L, 392767087L, 1943323491L, 1735777505L, 144602215L, 4244567218L};

    private final Manifest m;
    private final JSONObject a;
    private final List<JSONObject> items = new ArrayList<>();
    private long minted;

    Account(Manifest manifest) throws Exception {
        m = manifest;
        a = new JSONObject(Manifest.resource("bungie-account.json"));
        JSONArray list = a.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) items.add(list.getJSONObject(i));
    }

    String bungieNetMembershipId() throws Exception {
        return a.getString("bungieNetMembershipId");
    }

    // ================================================================== reads

    /** GET /Platform/Settings/: the core settings, which name the root presentation nodes. */
    JSONObject settings() throws Exception {
        return a.getJSONObject("settings");
    }

    JSONObject linkedProfiles(String bungieId, Set<String> removed) throws Exception {
        if (!bungieId.equals(bungieNetMembershipId())) throw new ApiError("DestinyAccountNotFound", 500);
        JSONArray profiles = new JSONArray();
        JSONArray all = a.getJSONArray("profiles");
        for (int i = 0; i < all.length(); i++) {
            if (!removed.contains(all.getJSONObject(i).getString("membershipId"))) profiles.put(all.getJSONObject(i));
        }
        JSONObject first = all.getJSONObject(0);
        // In this stub the Bungie.net membership always gets the default avatar path and isPublic
        // true, unlike Bungie.net, which reports the account's own icon and privacy setting.
        JSONObject bnet = new JSONObject().put("supplementalDisplayName", a.getString("uniqueName")).put("iconPath", "/img/profile/avatars/default_avatar.gif")
                .put("crossSaveOverride", 0).put("isPublic", true).put("membershipType", 254).put("membershipId", bungieId)
                .put("displayName", first.getString("bungieGlobalDisplayName")).put("bungieGlobalDisplayName", first.getString("bungieGlobalDisplayName"))
                .put("bungieGlobalDisplayNameCode", first.getInt("bungieGlobalDisplayNameCode"));
        // profilesWithErrors is always an empty list in this stub, whereas Bungie.net lists there
        // the linked profiles it failed to load.
        return new JSONObject().put("profiles", profiles).put("bnetMembership", bnet).put("profilesWithErrors", new JSONArray());
    }

    /** Whether the profile has characters (its own save, not overridden by cross save); refuses unknown profiles. */
    boolean checkProfile(int type, String id, Set<String> removed) throws Exception {
        JSONArray all = a.getJSONArray("profiles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("membershipId").equals(id) && p.getInt("membershipType") == type && !removed.contains(id)) {
                return !p.getBoolean("isOverridden");
            }
        }
        throw new ApiError("DestinyAccountNotFound", 500);
    }

    JSONObject profile(int type, String id, Set<Integer> comps, Set<String> removed) throws Exception {
        boolean primary = checkProfile(type, id, removed);
        JSONObject userInfo = null;
        for (int i = 0; i < a.getJSONArray("profiles").length(); i++) {
            if (a.getJSONArray("profiles").getJSONObject(i).getString("membershipId").equals(id)) userInfo = a.getJSONArray("profiles").getJSONObject(i);
        }
        List<String> cids = new ArrayList<>();
        if (primary) for (Iterator<String> k = a.getJSONObject("characters").keys(); k.hasNext(); ) cids.add(k.next());
        String now = mint();
        JSONObject r = new JSONObject().put("responseMintedTimestamp", now).put("secondaryComponentsMintedTimestamp", now);
        if (comps.contains(100)) {
            JSONObject info = new JSONObject();
            for (String k : new String[] {"crossSaveOverride", "applicableMembershipTypes", "isPublic", "membershipType", "membershipId", "displayName",
                    "bungieGlobalDisplayName", "bungieGlobalDisplayNameCode"}) info.put(k, userInfo.get(k));
            // seasonHashes, seasonPassHashes and eventCardHashesOwned are always empty and
            // versionsOwned is a fixed value in this stub, unlike Bungie.net, which fills them
            // from what the account owns.
            r.put("profile", single(new JSONObject().put("userInfo", info).put("dateLastPlayed", userInfo.getString("dateLastPlayed"))
                    .put("versionsOwned", 2147483647).put("characterIds", new JSONArray(cids)).put("seasonHashes", new JSONArray())
                    .put("seasonPassHashes", new JSONArray()).put("eventCardHashesOwned", new JSONArray())
                    .put("currentSeasonRewardPowerCap", 999990).put("currentGuardianRank", a.getInt("currentGuardianRank"))
                    .put("lifetimeHighestGuardianRank", a.getInt("lifetimeHighestGuardianRank")).put("renewedGuardianRank", a.getInt("renewedGuardianRank"))));
        }
        if (comps.contains(102)) {
            JSONArray profileItems = itemList(primary ? "vault" : "-", null);
            JSONArray accountWide = itemList(primary ? "profile" : "-", null);
            for (int i = 0; i < accountWide.length(); i++) profileItems.put(accountWide.get(i));
            r.put("profileInventory", single(new JSONObject().put("items", profileItems)));
        }
        if (comps.contains(103)) {
            JSONArray cur = new JSONArray();
            if (primary) {
                for (Iterator<String> k = a.getJSONObject("currencies").keys(); k.hasNext(); ) {
                    String h = k.next();
                    cur.put(new JSONObject().put("itemHash", Long.parseLong(h)).put("quantity", a.getJSONObject("currencies").getInt(h)).put("bindStatus", 0)
                            .put("location", 0).put("bucketHash", CURRENCIES).put("transferStatus", 2).put("lockable", false).put("state", 0)
                            .put("dismantlePermission", 0).put("isWrapper", false).put("tooltipNotificationIndexes", new JSONArray())
                            .put("itemValueVisibility", new JSONArray()));
                }
            }
            r.put("profileCurrencies", single(new JSONObject().put("items", cur)));
        }
        if (comps.contains(104)) r.put("profileProgression", single(primary ? a.getJSONObject("profileProgression") : new JSONObject()));
        if (comps.contains(200)) {
            JSONObject d = new JSONObject();
            for (String cid : cids) d.put(cid, character(cid));
            r.put("characters", dict(d));
        }
        if (comps.contains(201) || comps.contains(205)) {
            JSONObject inv = new JSONObject(), eq = new JSONObject();
            for (String cid : cids) {
                inv.put(cid, new JSONObject().put("items", itemList(cid, false)));
                eq.put(cid, new JSONObject().put("items", itemList(cid, true)));
            }
            if (comps.contains(201)) r.put("characterInventories", dict(inv));
            if (comps.contains(205)) r.put("characterEquipment", dict(eq));
        }
        if (comps.contains(202)) r.put("characterProgressions", dict(part("characterProgressions", cids)));
        if (comps.contains(204)) r.put("characterActivities", dict(part("characterActivities", cids)));
        if (comps.contains(206)) {
            JSONObject d = new JSONObject();
            for (String cid : cids) d.put(cid, new JSONObject().put("loadouts", a.getJSONObject("loadouts").getJSONArray(cid)));
            r.put("characterLoadouts", dict(d));
        }
        boolean anyItemComponent = false;
        for (int c = 300; c <= 310; c++) anyItemComponent |= comps.contains(c);
        if (anyItemComponent) {
            List<JSONObject> owned = new ArrayList<>();
            if (primary) for (JSONObject it : items) if (it.has("itemInstanceId")) owned.add(it);
            JSONObject ic = new JSONObject();
            String[][] kinds = {{"300", "instances"}, {"301", "objectives"}, {"302", "perks"}, {"304", "stats"}, {"305", "sockets"},
                    {"309", "plugObjectives"}, {"310", "reusablePlugs"}};
            for (String[] k : kinds) {
                if (!comps.contains(Integer.parseInt(k[0]))) continue;
                JSONObject d = new JSONObject();
                for (JSONObject it : owned) {
                    JSONObject c = component(k[1], it, it.getString("owner"));
                    if (c != null) d.put(it.getString("itemInstanceId"), c);
                }
                ic.put(k[1], dict(d));
            }
            r.put("itemComponents", ic);
        }
        if (comps.contains(301)) {
            JSONObject u = new JSONObject();
            for (String cid : cids) {
                JSONObject objs = a.getJSONObject("uninstancedItemObjectives").optJSONObject(cid), d = new JSONObject();
                if (objs != null) {
                    for (Iterator<String> k = objs.keys(); k.hasNext(); ) {
                        String h = k.next();
                        if (findStack(cid, Long.parseLong(h), false) != null) d.put(h, new JSONObject().put("objectives", objs.getJSONArray(h)));
                    }
                }
                u.put(cid, new JSONObject().put("objectives", dict(d)));
            }
            r.put("characterUninstancedItemComponents", u);
        }
        if (comps.contains(305)) {
            r.put("profilePlugSets", single(new JSONObject().put("plugs", primary ? a.getJSONObject("profilePlugSets") : new JSONObject())));
            JSONObject d = new JSONObject();
            for (String cid : cids) d.put(cid, new JSONObject().put("plugs", a.getJSONObject("characterPlugSets").getJSONObject(cid)));
            r.put("characterPlugSets", dict(d));
        }
        if (comps.contains(700)) {
            r.put("profilePresentationNodes", single(primary ? a.getJSONObject("profilePresentationNodes") : new JSONObject().put("nodes", new JSONObject())));
            r.put("characterPresentationNodes", dict(part("characterPresentationNodes", cids)));
        }
        if (comps.contains(800)) {
            r.put("profileCollectibles", single(primary ? a.getJSONObject("profileCollectibles") : new JSONObject()));
            r.put("characterCollectibles", dict(part("characterCollectibles", cids)));
        }
        if (comps.contains(900)) {
            r.put("profileRecords", single(primary ? a.getJSONObject("profileRecords") : new JSONObject()));
            r.put("characterRecords", dict(part("characterRecords", cids)));
        }
        if (comps.contains(1100)) r.put("metrics", single(primary ? a.getJSONObject("metrics") : new JSONObject()));
        // String variables are always empty maps in this stub, for the profile and each character
        // alike, whereas Bungie.net returns the account's integer values by hash.
        if (comps.contains(1200)) {
            r.put("profileStringVariables", single(new JSONObject().put("integerValuesByHash", new JSONObject())));
            JSONObject d = new JSONObject();
            for (String cid : cids) d.put(cid, new JSONObject().put("integerValuesByHash", new JSONObject()));
            r.put("characterStringVariables", dict(d));
        }
        return r;
    }

    /** GetItem: one owned instanced item of the profile with the item components asked for (307 the item itself). */
    JSONObject item(int type, String id, String instanceId, Set<Integer> comps, Set<String> removed) throws Exception {
        JSONObject it = null;
        if (checkProfile(type, id, removed)) for (JSONObject i : items) if (instanceId.equals(i.optString("itemInstanceId"))) it = i;
        if (it == null) throw new ApiError("DestinyItemNotFound", 500);
        String owner = it.getString("owner");
        JSONObject r = new JSONObject();
        if (a.getJSONObject("characters").has(owner)) r.put("characterId", owner);
        if (comps.contains(307)) r.put("item", single(itemComponent(it)));
        String[][] kinds = {{"300", "instance", "instances"}, {"301", "objectives", "objectives"}, {"302", "perks", "perks"}, {"304", "stats", "stats"},
                {"305", "sockets", "sockets"}, {"309", "plugObjectives", "plugObjectives"}, {"310", "reusablePlugs", "reusablePlugs"}};
        for (String[] k : kinds) {
            if (!comps.contains(Integer.parseInt(k[0]))) continue;
            JSONObject c = component(k[2], it, owner);
            r.put(k[1], c != null ? single(c) : new JSONObject().put("privacy", 1));
        }
        return r;
    }

    private String mint() {
        minted = Math.max(System.currentTimeMillis(), minted + 1);
        return Instant.ofEpochMilli(minted).toString();
    }

    private static JSONObject single(JSONObject data) throws Exception {
        return new JSONObject().put("data", data).put("privacy", 1);
    }

    private static JSONObject dict(JSONObject data) throws Exception {
        return new JSONObject().put("data", data).put("privacy", 1);
    }

    private JSONObject part(String section, List<String> cids) throws Exception {
        JSONObject d = new JSONObject();
        for (String cid : cids) d.put(cid, a.getJSONObject(section).getJSONObject(cid));
        return d;
    }

    /** DestinyCharacterComponent, with Power, stats and emblem following what is equipped. */
    private JSONObject character(String cid) throws Exception {
        JSONObject c = new JSONObject(a.getJSONObject("characters").getJSONObject(cid).toString());
        int power = 0;
        int[] stats = new int[ARMOR_STATS.length];
        for (JSONObject it : items) {
            if (!cid.equals(it.getString("owner")) || !it.optBoolean("equipped")) continue;
            long bucket = m.item(it.getLong("itemHash")).getJSONObject("inventory").getLong("bucketTypeHash");
            for (long g : GEAR) if (g == bucket) power += it.optInt("power");
            JSONObject st = it.optJSONObject("stats");
            if (st != null && m.item(it.getLong("itemHash")).getInt("itemType") == 2) {
                for (int i = 0; i < ARMOR_STATS.length; i++) stats[i] += st.optInt(String.valueOf(ARMOR_STATS[i]));
            }
            if (bucket == 4274335291L) {
                JSONObject e = m.item(it.getLong("itemHash"));
                c.put("emblemHash", it.getLong("itemHash")).put("emblemPath", e.getJSONObject("displayProperties").getString("icon"))
                        .put("emblemBackgroundPath", e.getString("secondaryIcon")).put("emblemColor", e.getJSONObject("backgroundColor"));
            }
        }
        JSONObject s = new JSONObject().put(String.valueOf(POWER), power / GEAR.length);
        for (int i = 0; i < ARMOR_STATS.length; i++) s.put(String.valueOf(ARMOR_STATS[i]), Math.min(200, stats[i]));
        return c.put("light", power / GEAR.length).put("stats", s);
    }

    /** DestinyItemComponents of the vault ("vault") or of a character (equipped or not; null: all). */
    private JSONArray itemList(String owner, Boolean equipped) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject it : items) {
            if (!owner.equals(it.getString("owner"))) continue;
            if (equipped != null && equipped != it.optBoolean("equipped")) continue;
            out.put(itemComponent(it));
        }
        return out;
    }

    private JSONObject itemComponent(JSONObject it) throws Exception {
        JSONObject def = m.item(it.getLong("itemHash"));
        boolean vault = it.getString("owner").equals("vault"), post = it.optBoolean("postmaster"), eq = it.optBoolean("equipped");
        long bucket = post ? LOST : vault ? GENERAL : def.getJSONObject("inventory").getLong("bucketTypeHash");
        int transfer = (eq ? 1 : 0) | (def.optBoolean("nonTransferrable") ? 2 : 0);
        int type = def.getInt("itemType");
        JSONObject c = new JSONObject().put("itemHash", it.getLong("itemHash"));
        if (it.has("itemInstanceId")) c.put("itemInstanceId", it.getString("itemInstanceId"));
        c.put("quantity", it.optInt("quantity", 1)).put("bindStatus", 0).put("location", post ? 4 : vault ? 2 : 1).put("bucketHash", bucket)
                .put("transferStatus", transfer).put("lockable", it.has("itemInstanceId") && (type == 2 || type == 3 || type == 24 || type == 22 || type == 21))
                .put("state", it.optInt("state")).put("dismantlePermission", 2).put("isWrapper", false).put("tooltipNotificationIndexes", new JSONArray())
                .put("itemValueVisibility", new JSONArray());
        if (it.has("overrideStyleItemHash")) c.put("overrideStyleItemHash", it.getLong("overrideStyleItemHash"));
        if (def.has("quality")) c.put("versionNumber", it.optInt("versionNumber", 0));
        return c;
    }

    /** One item component (instances, objectives, perks, stats, sockets, plugObjectives, reusablePlugs) of an owned or sold item; null if none. */
    private JSONObject component(String kind, JSONObject it, String owner) throws Exception {
        JSONObject def = m.item(it.getLong("itemHash"));
        int type = def.getInt("itemType");
        switch (kind) {
            case "instances": {
                int cls = def.getInt("classType");
                JSONObject ch = a.getJSONObject("characters").optJSONObject(owner);
                boolean canEquip = ch != null && !it.optBoolean("postmaster") && def.optBoolean("equippable") && (cls == 3 || cls == ch.getInt("classType"));
                JSONObject c = new JSONObject().put("damageType", def.optInt("defaultDamageType"));
                if (def.has("defaultDamageTypeHash")) c.put("damageTypeHash", def.getLong("defaultDamageTypeHash"));
                if (it.has("power")) c.put("primaryStat", new JSONObject().put("statHash", type == 3 ? ATTACK : DEFENSE).put("value", it.getInt("power")));
                c.put("itemLevel", 50).put("quality", 0).put("isEquipped", it.optBoolean("equipped")).put("canEquip", canEquip).put("equipRequiredLevel", 0)
                        .put("unlockHashesRequiredToEquip", new JSONArray()).put("cannotEquipReason", canEquip ? 0 : 1).put("breakerType", def.optInt("breakerType"));
                if (it.has("energy")) {
                    int used = energyUsed(plugs(it));
                    c.put("energy", new JSONObject().put("energyTypeHash", ANY_ENERGY).put("energyType", 0).put("energyCapacity", it.getInt("energy"))
                            .put("energyUsed", used).put("energyUnused", it.getInt("energy") - used));
                }
                if (it.has("gearTier")) c.put("gearTier", it.getInt("gearTier"));
                return c;
            }
            case "objectives":
                return it.has("objectives") ? new JSONObject().put("objectives", it.getJSONArray("objectives")) : null;
            case "plugObjectives":
                return it.has("plugObjectives") ? new JSONObject().put("objectivesPerPlug", it.getJSONObject("plugObjectives")) : null;
            case "stats": {
                JSONObject stats = new JSONObject(), src = it.optJSONObject("stats");
                if (src == null && type == 3) {
                    src = new JSONObject();
                    JSONObject ds = def.getJSONObject("stats").getJSONObject("stats");
                    for (Iterator<String> k = ds.keys(); k.hasNext(); ) {
                        String h = k.next();
                        src.put(h, ds.getJSONObject(h).getInt("value"));
                    }
                }
                if (src == null) return null;
                for (Iterator<String> k = src.keys(); k.hasNext(); ) {
                    String h = k.next();
                    stats.put(h, new JSONObject().put("statHash", Long.parseLong(h)).put("value", src.getInt(h)));
                }
                return new JSONObject().put("stats", stats);
            }
            case "sockets": {
                JSONArray p = plugs(it);
                if (p.length() == 0) return null;
                JSONArray s = new JSONArray();
                for (int i = 0; i < p.length(); i++) {
                    JSONObject sock = new JSONObject();
                    if (!p.isNull(i)) sock.put("plugHash", p.getLong(i));
                    // Every socket is marked visible in this stub whatever its plug, unlike
                    // Bungie.net, which can report sockets as hidden.
                    s.put(sock.put("isEnabled", !p.isNull(i)).put("isVisible", true).put("enableFailIndexes", new JSONArray()));
                }
                return new JSONObject().put("sockets", s);
            }
            case "reusablePlugs": {
                JSONObject r = it.optJSONObject("reusable");
                if (r == null || r.length() == 0) return null;
                JSONArray current = plugs(it);
                JSONObject out = new JSONObject();
                for (Iterator<String> k = r.keys(); k.hasNext(); ) {
                    String idx = k.next();
                    JSONArray list = new JSONArray();
                    int i = Integer.parseInt(idx);
                    boolean hasCurrent = false;
                    for (int j = 0; j < r.getJSONArray(idx).length(); j++) hasCurrent |= !current.isNull(i) && r.getJSONArray(idx).getLong(j) == current.getLong(i);
                    if (!hasCurrent && i < current.length() && !current.isNull(i)) list.put(plug(current.getLong(i)));
                    for (int j = 0; j < r.getJSONArray(idx).length(); j++) list.put(plug(r.getJSONArray(idx).getLong(j)));
                    out.put(idx, list);
                }
                return new JSONObject().put("plugs", out);
            }
            case "perks": {
                JSONArray p = plugs(it), perks = new JSONArray();
                for (int i = 0; i < p.length(); i++) {
                    if (p.isNull(i) || m.item(p.getLong(i)) == null) continue;
                    JSONArray dp = m.item(p.getLong(i)).optJSONArray("perks");
                    for (int j = 0; dp != null && j < dp.length(); j++) {
                        JSONObject perk = m.get("SandboxPerk", dp.getJSONObject(j).getLong("perkHash"));
                        // Each perk is reported as active and visible in this stub, whereas
                        // Bungie.net sets both flags per perk.
                        perks.put(new JSONObject().put("perkHash", dp.getJSONObject(j).getLong("perkHash")).put("iconPath",
                                perk == null ? "" : perk.getJSONObject("displayProperties").optString("icon")).put("isActive", true).put("visible", true));
                    }
                }
                return perks.length() == 0 ? null : new JSONObject().put("perks", perks);
            }
            default:
                return null;
        }
    }

    private static JSONObject plug(long hash) throws Exception {
        // Every reusable plug is offered as insertable and enabled with no failure indexes in this
        // stub, unlike Bungie.net, which reports for each plug whether it can be inserted.
        return new JSONObject().put("plugItemHash", hash).put("canInsert", true).put("enabled", true)
                .put("insertFailIndexes", new JSONArray()).put("enableFailIndexes", new JSONArray());
    }

    /** The plugged item of each socket (null where empty): the item's own list, else the definition's initial plugs. */
    private JSONArray plugs(JSONObject it) throws Exception {
        if (it.has("plugs") && !it.isNull("plugs")) return it.getJSONArray("plugs");
        JSONArray out = new JSONArray();
        JSONObject sockets = m.item(it.getLong("itemHash")).optJSONObject("sockets");
        JSONArray entries = sockets == null ? new JSONArray() : sockets.getJSONArray("socketEntries");
        for (int i = 0; i < entries.length(); i++) {
            long h = entries.getJSONObject(i).optLong("singleInitialItemHash");
            out.put(h == 0 ? JSONObject.NULL : h);
        }
        return out;
    }

    private int energyUsed(JSONArray plugs) throws Exception {
        int used = 0;
        for (int i = 0; i < plugs.length(); i++) {
            JSONObject d = plugs.isNull(i) ? null : m.item(plugs.getLong(i));
            JSONObject cost = d == null || !d.has("plug") ? null : d.getJSONObject("plug").optJSONObject("energyCost");
            if (cost != null) used += cost.getInt("energyCost");
        }
        return used;
    }

    // ------------------------------------------------------------------ vendors

    JSONObject vendors(String cid, Set<Integer> comps) throws Exception {
        checkCharacter(cid);
        JSONObject vs = a.getJSONObject("vendors"), r = new JSONObject();
        JSONObject vendors = new JSONObject(), cats = new JSONObject(), sales = new JSONObject(), ic = new JSONObject();
        for (Iterator<String> k = vs.keys(); k.hasNext(); ) {
            String vh = k.next();
            JSONObject v = vs.getJSONObject(vh);
            vendors.put(vh, vendorComponent(vh, v));
            if (!v.getBoolean("enabled")) continue;
            cats.put(vh, new JSONObject().put("categories", categories(v)));
            sales.put(vh, new JSONObject().put("saleItems", saleItems(v)));
            ic.put(vh, saleComponents(v, comps, cid));
        }
        if (comps.contains(400)) {
            JSONArray groups = new JSONArray();
            for (int i = 0; i < a.getJSONArray("vendorGroups").length(); i++) groups.put(a.getJSONArray("vendorGroups").getJSONObject(i));
            r.put("vendorGroups", single(new JSONObject().put("groups", groups))).put("vendors", dict(vendors));
        }
        if (comps.contains(401)) r.put("categories", dict(cats));
        if (comps.contains(402)) r.put("sales", dict(sales));
        if (hasItemComponents(comps)) r.put("itemComponents", ic);
        if (comps.contains(600)) r.put("currencyLookups", single(currencyLookups(cid)));
        return r;
    }

    JSONObject vendor(String cid, long vendorHash, Set<Integer> comps) throws Exception {
        checkCharacter(cid);
        JSONObject v = a.getJSONObject("vendors").optJSONObject(String.valueOf(vendorHash));
        if (v == null || !v.getBoolean("enabled")) throw new ApiError("DestinyVendorNotFound", 500);
        JSONObject r = new JSONObject();
        if (comps.contains(400)) r.put("vendor", single(vendorComponent(String.valueOf(vendorHash), v)));
        if (comps.contains(401)) r.put("categories", single(new JSONObject().put("categories", categories(v))));
        if (comps.contains(402)) r.put("sales", dict(saleItems(v)));
        if (hasItemComponents(comps)) r.put("itemComponents", saleComponents(v, comps, cid));
        if (comps.contains(600)) r.put("currencyLookups", single(currencyLookups(cid)));
        return r;
    }

    private static boolean hasItemComponents(Set<Integer> comps) {
        for (int c = 300; c <= 310; c++) if (comps.contains(c)) return true;
        return false;
    }

    private static JSONObject vendorComponent(String vh, JSONObject v) throws Exception {
        // Vendor progression is all zeros, canPurchase just mirrors enabled and the refresh time
        // is a fixed value in this stub, whereas Bungie.net reports the character's vendor rank
        // and the vendor's actual next refresh.
        return new JSONObject().put("vendorHash", Long.parseLong(vh)).put("enabled", v.getBoolean("enabled")).put("canPurchase", v.getBoolean("enabled"))
                .put("progression", new JSONObject().put("progressionHash", 0).put("currentProgress", 0).put("level", 0).put("stepIndex", 0))
                .put("vendorLocationIndex", 0).put("nextRefreshDate", "2099-01-14T17:00:00Z");
    }

    private static JSONArray categories(JSONObject v) throws Exception {
        JSONArray sales = v.getJSONArray("sales"), out = new JSONArray();
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < sales.length(); i++) {
            int cat = sales.getJSONObject(i).getInt("cat");
            if (seen.contains(cat)) continue;
            seen.add(cat);
            JSONArray idx = new JSONArray();
            for (int j = 0; j < sales.length(); j++) if (sales.getJSONObject(j).getInt("cat") == cat) idx.put(j);
            out.put(new JSONObject().put("displayCategoryIndex", cat).put("itemIndexes", idx));
        }
        return out;
    }

    private static JSONObject saleItems(JSONObject v) throws Exception {
        JSONArray sales = v.getJSONArray("sales");
        JSONObject out = new JSONObject();
        for (int i = 0; i < sales.length(); i++) {
            JSONObject s = sales.getJSONObject(i);
            JSONArray fail = s.optJSONArray("failureIndexes") == null ? new JSONArray() : s.getJSONArray("failureIndexes");
            out.put(String.valueOf(i), new JSONObject().put("vendorItemIndex", i).put("itemHash", s.getLong("itemHash")).put("quantity", s.optInt("quantity", 1))
                    .put("costs", s.getJSONArray("costs")).put("failureIndexes", fail).put("saleStatus", fail.length() > 0 ? 8 : 0)
                    .put("requiredUnlocks", new JSONArray()).put("unlockStatuses", new JSONArray()).put("augments", 0)
                    .put("itemValueVisibility", new JSONArray()).put("apiPurchasable", false));
        }
        return out;
    }

    private JSONObject saleComponents(JSONObject v, Set<Integer> comps, String cid) throws Exception {
        JSONArray sales = v.getJSONArray("sales");
        JSONObject out = new JSONObject();
        String[][] kinds = {{"300", "instances"}, {"302", "perks"}, {"304", "stats"}, {"305", "sockets"}, {"309", "plugObjectives"}, {"310", "reusablePlugs"}};
        for (String[] k : kinds) {
            if (!comps.contains(Integer.parseInt(k[0]))) continue;
            JSONObject d = new JSONObject();
            for (int i = 0; i < sales.length(); i++) {
                JSONObject s = sales.getJSONObject(i);
                if (!s.has("item")) continue;
                JSONObject it = new JSONObject(s.getJSONObject("item").toString()).put("itemHash", s.getLong("itemHash"));
                JSONObject c = component(k[1], it, cid);
                if (c != null) d.put(String.valueOf(i), c);
            }
            out.put(k[1], dict(d));
        }
        return out;
    }

    private JSONObject currencyLookups(String cid) throws Exception {
        JSONObject q = new JSONObject();
        for (Iterator<String> k = a.getJSONObject("currencies").keys(); k.hasNext(); ) {
            String h = k.next();
            q.put(h, a.getJSONObject("currencies").getInt(h));
        }
        for (JSONObject it : items) {
            String o = it.getString("owner");
            if (it.has("itemInstanceId") || it.optBoolean("postmaster") || !(o.equals("vault") || o.equals("profile") || o.equals(cid))) continue;
            String h = String.valueOf(it.getLong("itemHash"));
            q.put(h, q.optInt(h) + it.optInt("quantity", 1));
        }
        return new JSONObject().put("itemQuantities", q);
    }

    // ================================================================== writes

    Object action(String name, JSONObject b, boolean inActivity) throws Exception {
        String cid = b.optString("characterId");
        checkCharacter(cid);
        switch (name) {
            case "items/transferitem": return transfer(cid, b);
            case "items/pullfrompostmaster": return pull(cid, b);
            case "items/equipitem":
                if (inActivity) throw new ApiError("DestinyCannotPerformActionAtThisLocation", 500);
                equip(cid, b.optString("itemId"));
                return 0;
            case "items/equipitems": {
                JSONArray ids = b.optJSONArray("itemIds"), results = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    int status = 1;
                    if (inActivity) status = 1671;
                    else {
                        try {
                            equip(cid, ids.getString(i));
                        } catch (ApiError e) {
                            status = (Integer) ApiError.KNOWN.get(e.status)[0];
                        }
                    }
                    results.put(new JSONObject().put("itemInstanceId", ids.getString(i)).put("equipStatus", status));
                }
                return new JSONObject().put("equipResults", results);
            }
            case "items/setlockstate": {
                JSONObject it = findInstance(b.optString("itemId"), cid, true);
                if (!itemComponent(it).getBoolean("lockable")) throw new ApiError("DestinyItemActionForbidden", 500, "This item cannot be locked.");
                boolean lock = Boolean.parseBoolean(b.optString("state"));
                it.put("state", lock ? it.optInt("state") | 1 : it.optInt("state") & ~1);
                return 0;
            }
            case "items/insertsocketplugfree": return insertPlug(cid, b);
            case "loadouts/equiploadout":
                if (inActivity) throw new ApiError("DestinyCannotPerformActionAtThisLocation", 500);
                return equipLoadout(cid, slot(cid, b, true));
            case "loadouts/snapshotloadout": {
                JSONObject l = slot(cid, b, false);
                JSONArray its = new JSONArray();
                long[] order = {SUBCLASS, GEAR[0], GEAR[1], GEAR[2], GEAR[3], GEAR[4], GEAR[5], GEAR[6], GEAR[7]};
                for (long bucket : order) {
                    JSONObject eq = equippedIn(cid, bucket);
                    if (eq == null) continue;
                    JSONArray p = plugs(eq), hashes = new JSONArray();
                    for (int i = 0; i < p.length(); i++) hashes.put(p.isNull(i) ? EMPTY : p.getLong(i));
                    its.put(new JSONObject().put("itemInstanceId", eq.getString("itemInstanceId")).put("plugItemHashes", hashes));
                }
                identifiers(l, b).put("items", its);
                return 0;
            }
            case "loadouts/clearloadout":
                slot(cid, b, false).put("colorHash", EMPTY).put("iconHash", EMPTY).put("nameHash", EMPTY).put("items", new JSONArray());
                return 0;
            case "loadouts/updateloadoutidentifiers":
                identifiers(slot(cid, b, true), b);
                return 0;
            default:
                throw new ApiError("NotFound", 404);
        }
    }

    private void checkCharacter(String cid) throws Exception {
        if (!a.getJSONObject("characters").has(cid)) throw new ApiError("DestinyCharacterNotFound", 500);
    }

    private Object transfer(String cid, JSONObject b) throws Exception {
        long hash = b.optLong("itemReferenceHash");
        int n = b.optInt("stackSize", 1);
        boolean toVault = Boolean.parseBoolean(b.optString("transferToVault"));
        String id = b.optString("itemId", "0");
        JSONObject it = id.equals("0") || id.isEmpty() ? findStack(toVault ? holder(cid, hash) : "vault", hash, false) : findInstance(id, toVault ? cid : "vault", false);
        if (it == null || it.getLong("itemHash") != hash || it.optBoolean("postmaster")) throw new ApiError("DestinyItemNotFound", 500);
        JSONObject def = m.item(hash);
        if (it.optBoolean("equipped")) throw new ApiError("DestinyCannotPerformActionOnEquippedItem", 500);
        if (def.optBoolean("nonTransferrable")) throw new ApiError("DestinyItemNotTransferrable", 500);
        String dest = toVault ? "vault" : holder(cid, hash);
        if (!hasRoom(dest, it)) throw new ApiError("DestinyNoRoomInDestination", 500);
        move(it, dest, n);
        return 0;
    }

    private Object pull(String cid, JSONObject b) throws Exception {
        long hash = b.optLong("itemReferenceHash");
        String id = b.optString("itemId", "0");
        JSONObject it = null;
        for (JSONObject x : items) {
            if (x.getString("owner").equals(cid) && x.optBoolean("postmaster") && x.getLong("itemHash") == hash
                    && (id.equals("0") || id.isEmpty() ? !x.has("itemInstanceId") : id.equals(x.optString("itemInstanceId")))) it = x;
        }
        if (it == null) throw new ApiError("DestinyItemNotFound", 500);
        String dest = holder(cid, hash);
        if (!hasRoom(dest, it)) throw new ApiError("DestinyNoRoomInDestination", 500);
        int n = b.optInt("stackSize", it.optInt("quantity", 1));
        if (it.has("itemInstanceId") || n >= it.optInt("quantity", 1)) {
            if (n > it.optInt("quantity", 1)) throw new ApiError("DestinyItemNotFound", 500, "The stack holds fewer items than requested.");
            it.remove("postmaster");
            merge(it.put("owner", dest));
        } else {
            it.put("quantity", it.getInt("quantity") - n);
            merge(new JSONObject().put("itemHash", hash).put("owner", dest).put("quantity", n));
        }
        return 0;
    }

    /** Moves an instanced item, or n of a stack, to the vault or a character; stacks join a stack of the same item there. */
    private void move(JSONObject it, String dest, int n) throws Exception {
        if (it.has("itemInstanceId")) {
            it.put("owner", dest).remove("equipped");
            return;
        }
        int have = it.optInt("quantity", 1);
        if (n <= 0) throw new ApiError("InvalidParameters", 500, "The stack size must be positive.");
        if (n > have) throw new ApiError("DestinyItemNotFound", 500, "The stack holds fewer items than requested.");
        if (n == have) items.remove(it);
        else it.put("quantity", have - n);
        merge(new JSONObject().put("itemHash", it.getLong("itemHash")).put("owner", dest).put("quantity", n));
    }

    private void merge(JSONObject it) throws Exception {
        if (!it.has("itemInstanceId")) {
            JSONObject same = findStack(it.getString("owner"), it.getLong("itemHash"), false);
            if (same != null && same != it) {
                same.put("quantity", same.optInt("quantity", 1) + it.optInt("quantity", 1));
                items.remove(it);
                return;
            }
        }
        if (!items.contains(it)) items.add(it);
    }

    /** Who holds the item on a character's behalf: the account ("profile") for an account-wide bucket (scope 1: Consumables, Modifications), else the character. */
    private String holder(String cid, long hash) throws Exception {
        long bucket = m.item(hash).getJSONObject("inventory").getLong("bucketTypeHash");
        JSONObject bdef = m.get("InventoryBucket", bucket);
        return bdef != null && bdef.optInt("scope") == 1 && bucket != GENERAL ? "profile" : cid;
    }

    /** Whether the item fits where it goes: the vault's capacity, or the character bucket's itemCount (a stack joins its stack). */
    private boolean hasRoom(String dest, JSONObject it) throws Exception {
        long bucket = dest.equals("vault") ? GENERAL : m.item(it.getLong("itemHash")).getJSONObject("inventory").getLong("bucketTypeHash");
        if (!it.has("itemInstanceId") && findStack(dest, it.getLong("itemHash"), false) != null) return true;
        int count = 0;
        for (JSONObject x : items) {
            if (!x.getString("owner").equals(dest) || x.optBoolean("postmaster") || x == it) continue;
            if (dest.equals("vault") || m.item(x.getLong("itemHash")).getJSONObject("inventory").getLong("bucketTypeHash") == bucket) count++;
        }
        JSONObject bdef = m.get("InventoryBucket", bucket);
        return bdef == null || count < bdef.getInt("itemCount");
    }

    private void equip(String cid, String id) throws Exception {
        JSONObject it = findInstance(id, cid, false);
        if (it == null || it.optBoolean("postmaster")) throw new ApiError("DestinyItemNotFound", 500);
        if (it.optBoolean("equipped")) return;
        JSONObject def = m.item(it.getLong("itemHash"));
        int cls = def.getInt("classType");
        if (!def.optBoolean("equippable") || (cls != 3 && cls != a.getJSONObject("characters").getJSONObject(cid).getInt("classType"))) {
            throw new ApiError("DestinyItemUnequippable", 500);
        }
        long bucket = def.getJSONObject("inventory").getLong("bucketTypeHash");
        String label = def.has("equippingBlock") ? def.getJSONObject("equippingBlock").optString("uniqueLabel") : "";
        if (!label.isEmpty()) {
            for (JSONObject x : items) {
                if (!x.getString("owner").equals(cid) || !x.optBoolean("equipped")) continue;
                JSONObject xd = m.item(x.getLong("itemHash"));
                if (xd.getJSONObject("inventory").getLong("bucketTypeHash") != bucket && xd.has("equippingBlock")
                        && label.equals(xd.getJSONObject("equippingBlock").optString("uniqueLabel"))) {
                    throw new ApiError("DestinyItemUniqueEquipRestricted", 500);
                }
            }
        }
        JSONObject old = equippedIn(cid, bucket);
        if (old != null) old.remove("equipped");
        it.put("equipped", true);
    }

    private JSONObject equippedIn(String cid, long bucket) throws Exception {
        for (JSONObject x : items) {
            if (x.getString("owner").equals(cid) && x.optBoolean("equipped")
                    && m.item(x.getLong("itemHash")).getJSONObject("inventory").getLong("bucketTypeHash") == bucket) return x;
        }
        return null;
    }

    private Object insertPlug(String cid, JSONObject b) throws Exception {
        JSONObject it = findInstance(b.optString("itemId"), cid, true);
        if (it == null) throw new ApiError("DestinyItemNotFound", 500);
        JSONObject p = b.optJSONObject("plug");
        if (p == null) throw new ApiError("InvalidParameters", 500, "A plug is required.");
        int idx = p.optInt("socketIndex", -1);
        long plugHash = p.optLong("plugItemHash");
        JSONArray current = plugs(it);
        JSONObject sockets = m.item(it.getLong("itemHash")).optJSONObject("sockets");
        if (sockets == null || idx < 0 || idx >= sockets.getJSONArray("socketEntries").length()) throw new ApiError("DestinySocketNotFound", 500);
        if (!plugAllowed(it, cid, sockets.getJSONArray("socketEntries").getJSONObject(idx), idx, plugHash) || m.item(plugHash) == null) {
            throw new ApiError("DestinyPlugItemNotAvailable", 500);
        }
        JSONArray next = new JSONArray(current.toString());
        next.put(idx, plugHash);
        if (it.has("energy") && energyUsed(next) > it.getInt("energy")) {
            throw new ApiError("DestinySocketActionNotAllowed", 500, "There is not enough armor energy for this mod.");
        }
        it.put("plugs", next);
        return new JSONObject().put("item", new JSONObject().put("item", single(itemComponent(it))).put("sockets", single(component("sockets", it, cid))))
                .put("addedInventoryItems", new JSONArray()).put("removedInventoryItems", new JSONArray());
    }

    private boolean plugAllowed(JSONObject it, String cid, JSONObject entry, int idx, long plugHash) throws Exception {
        if (entry.optLong("singleInitialItemHash") == plugHash) return true;
        JSONArray list = it.optJSONObject("reusable") == null ? null : it.getJSONObject("reusable").optJSONArray(String.valueOf(idx));
        for (int i = 0; list != null && i < list.length(); i++) if (list.getLong(i) == plugHash) return true;
        String set = entry.has("reusablePlugSetHash") ? String.valueOf(entry.getLong("reusablePlugSetHash")) : null;
        if (set == null) return false;
        JSONArray[] sources = {a.getJSONObject("profilePlugSets").optJSONArray(set), a.getJSONObject("characterPlugSets").getJSONObject(cid).optJSONArray(set)};
        for (JSONArray s : sources) {
            for (int i = 0; s != null && i < s.length(); i++) {
                if (s.getJSONObject(i).getLong("plugItemHash") == plugHash && s.getJSONObject(i).optBoolean("canInsert")) return true;
            }
        }
        return false;
    }

    private JSONObject slot(String cid, JSONObject b, boolean mustBeSet) throws Exception {
        int i = b.optInt("loadoutIndex", -1);
        JSONArray l = a.getJSONObject("loadouts").getJSONArray(cid);
        if (i < 0 || i >= l.length()) throw new ApiError("InvalidParameters", 500, "There is no loadout at index " + i + ".");
        if (mustBeSet && l.getJSONObject(i).getJSONArray("items").length() == 0) throw new ApiError("DestinyInvalidAction", 500, "This loadout is empty.");
        return l.getJSONObject(i);
    }

    private static JSONObject identifiers(JSONObject l, JSONObject b) throws Exception {
        return l.put("colorHash", b.optLong("colorHash", EMPTY)).put("iconHash", b.optLong("iconHash", EMPTY)).put("nameHash", b.optLong("nameHash", EMPTY));
    }

    /** Brings each loadout item to the character (from the vault or another character's inventory), applies its plugs and equips it. */
    private Object equipLoadout(String cid, JSONObject l) throws Exception {
        JSONArray its = l.getJSONArray("items");
        for (int i = 0; i < its.length(); i++) {
            JSONObject li = its.getJSONObject(i);
            JSONObject it = findInstance(li.getString("itemInstanceId"), null, false);
            if (it == null || it.optBoolean("postmaster") || (it.optBoolean("equipped") && !it.getString("owner").equals(cid))) continue;
            if (!it.getString("owner").equals(cid)) {
                if (!hasRoom(cid, it)) continue;
                it.put("owner", cid);
            }
            JSONArray hashes = li.optJSONArray("plugItemHashes"), p = plugs(it);
            for (int j = 0; hashes != null && j < hashes.length() && j < p.length(); j++) {
                if (hashes.getLong(j) != EMPTY) p.put(j, hashes.getLong(j));
            }
            if (p.length() > 0) it.put("plugs", p);
            try {
                equip(cid, it.getString("itemInstanceId"));
            } catch (ApiError ignored) {
                // the real service skips what it cannot equip
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ lookups

    /** The instanced item with this id held by owner (null: anyone); with orVault, the vault counts too. */
    private JSONObject findInstance(String id, String owner, boolean orVault) throws Exception {
        for (JSONObject x : items) {
            if (!id.equals(x.optString("itemInstanceId"))) continue;
            String o = x.getString("owner");
            if (owner == null || o.equals(owner) || (orVault && o.equals("vault"))) return x;
        }
        return null;
    }

    private JSONObject findStack(String owner, long hash, boolean postmaster) throws Exception {
        for (JSONObject x : items) {
            if (x.getString("owner").equals(owner) && x.getLong("itemHash") == hash && !x.has("itemInstanceId") && x.optBoolean("postmaster") == postmaster) return x;
        }
        return null;
    }
}
