// Stand-in for Bungie.net: the made-up account's Destiny 1 side (bungie-destiny1.json) at /Platform/Destiny/: the
// account's items with its characters, one item's detail with its talent grid, TransferItem and EquipItems.
package net.bungie.standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.bungie.standin.BungieStandIn.ApiError;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the Destiny 1 account routes from one JSON resource loaded once, keeping item owners and
 * equipped flags in memory so that transfers and equips change what later item reads return;
 * nothing is written back to the resource.
 */
final class Destiny1 {
    private final JSONObject d;
    private final List<JSONObject> items = new ArrayList<>();

    Destiny1() throws Exception {
        d = new JSONObject(Manifest.resource("bungie-destiny1.json"));
        JSONArray list = d.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) items.add(list.getJSONObject(i));
    }

    /** destiny/{type}/account/{id}/items | destiny/{type}/account/{id}/character/{cid}/inventory/{itemId} | destiny/transferitem | destiny/equipitems */
    Object route(String method, String[] p, boolean definitions, JSONObject body) throws Exception {
        if (method.equals("GET") && p.length == 5 && p[2].equals("account") && p[4].equals("items")) return items(definitions);
        if (method.equals("GET") && p.length == 8 && p[2].equals("account") && p[4].equals("character") && p[6].equals("inventory")) {
            return item(p[5], p[7], definitions);
        }
        if (method.equals("POST") && p.length == 2 && p[1].equals("transferitem")) return transfer(body);
        if (method.equals("POST") && p.length == 2 && p[1].equals("equipitems")) return equip(body);
        throw new ApiError("NotFound", 404);
    }

    private JSONArray characters() throws Exception {
        return d.getJSONArray("characters");
    }

    private int characterIndex(String characterId) throws Exception {
        for (int i = 0; i < characters().length(); i++) {
            if (characters().getJSONObject(i).getJSONObject("characterBase").getString("characterId").equals(characterId)) return i;
        }
        throw new ApiError("DestinyCharacterNotFound", 500);
    }

    private JSONObject definition(JSONObject it) throws Exception {
        return d.getJSONObject("definitions").getJSONObject("items").getJSONObject(String.valueOf(it.getLong("itemHash")));
    }

    /** An item as Destiny 1 answers it. */
    private JSONObject expand(JSONObject it) throws Exception {
        JSONObject def = definition(it);
        boolean equipped = it.optBoolean("equipped");
        String owner = it.getString("owner");
        // In this stub every item reports quantity 1 and isGridComplete true, and transferStatus
        // is 1 only when the item is equipped, otherwise 0, whereas Bungie.net reports each item's
        // real stack size, grid state and other transfer blocks.
        JSONObject r = new JSONObject().put("itemHash", it.getLong("itemHash")).put("itemId", it.getString("itemId")).put("quantity", 1)
                .put("damageType", it.optInt("damageType")).put("damageTypeHash", it.optLong("damageTypeHash"))
                .put("isEquipped", equipped).put("isGridComplete", true).put("transferStatus", equipped ? 1 : 0)
                .put("characterIndex", owner.equals("vault") ? -1 : characterIndex(owner)).put("bucketHash", def.getLong("bucketTypeHash"));
        if (it.has("light")) r.put("primaryStat", new JSONObject().put("statHash", 368428387L).put("value", it.getInt("light")));
        return r;
    }

    private JSONObject find(String itemId) throws Exception {
        for (JSONObject it : items) if (it.getString("itemId").equals(itemId)) return it;
        throw new ApiError("DestinyItemNotFound", 500);
    }

    private JSONObject items(boolean definitions) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject it : items) list.put(expand(it));
        JSONObject r = new JSONObject().put("data", new JSONObject().put("items", list).put("characters", characters()));
        if (definitions) r.put("definitions", d.getJSONObject("definitions"));
        return r;
    }

    private JSONObject item(String characterId, String itemId, boolean definitions) throws Exception {
        characterIndex(characterId);
        JSONObject it = find(itemId), def = definition(it);
        JSONObject item = expand(it).put("equipRequiredLevel", def.getInt("equipRequiredLevel"));
        JSONArray stats = new JSONArray();
        JSONObject itemStats = it.optJSONObject("stats");
        if (itemStats != null) {
            for (Iterator<String> k = itemStats.keys(); k.hasNext(); ) {
                String h = k.next();
                stats.put(new JSONObject().put("statHash", Long.parseLong(h)).put("value", itemStats.getInt(h)));
            }
        }
        item.put("stats", stats);
        JSONArray talentNodes = new JSONArray();
        JSONArray nodes = it.optJSONArray("nodes");
        if (def.has("talentGridHash")) item.put("talentGridHash", def.getLong("talentGridHash"));
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            talentNodes.put(new JSONObject().put("nodeIndex", i).put("stepIndex", nodes.getJSONArray(i).getInt(0))
                    .put("isActivated", nodes.getJSONArray(i).getBoolean(1)).put("hidden", false));
        }
        JSONObject r = new JSONObject().put("data", new JSONObject().put("item", item).put("talentNodes", talentNodes));
        if (definitions) {
            JSONObject defs = d.getJSONObject("definitions");
            JSONObject grids = new JSONObject();
            if (def.has("talentGridHash")) {
                String g = String.valueOf(def.getLong("talentGridHash"));
                grids.put(g, defs.getJSONObject("talentGrids").getJSONObject(g));
            }
            r.put("definitions", new JSONObject().put("items", new JSONObject().put(String.valueOf(it.getLong("itemHash")), def))
                    .put("stats", defs.getJSONObject("stats")).put("talentGrids", grids));
        }
        return r;
    }

    /** As in Destiny 1, an item goes from a character to the vault or from the vault to a character; equipped items stay. */
    private int transfer(JSONObject body) throws Exception {
        JSONObject it = find(body.getString("itemId"));
        String characterId = body.getString("characterId");
        characterIndex(characterId);
        if (body.getBoolean("transferToVault")) {
            if (!it.getString("owner").equals(characterId)) throw new ApiError("DestinyItemNotFound", 500);
            if (it.optBoolean("equipped")) throw new ApiError("DestinyCannotPerformActionOnEquippedItem", 500);
            it.put("owner", "vault");
        } else {
            if (!it.getString("owner").equals("vault")) throw new ApiError("DestinyItemNotFound", 500);
            it.put("owner", characterId);
        }
        return 0;
    }

    /** Equips each item the character holds, in place of the one equipped in its bucket. */
    private JSONObject equip(JSONObject body) throws Exception {
        String characterId = body.getString("characterId");
        characterIndex(characterId);
        JSONArray results = new JSONArray();
        JSONArray ids = body.getJSONArray("itemIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject it;
            try {
                it = find(ids.getString(i));
            } catch (ApiError e) {
                results.put(new JSONObject().put("itemInstanceId", ids.getString(i)).put("equipStatus", 1623));
                continue;
            }
            if (!it.getString("owner").equals(characterId)) {
                results.put(new JSONObject().put("itemInstanceId", ids.getString(i)).put("equipStatus", 1623));
                continue;
            }
            long bucket = definition(it).getLong("bucketTypeHash");
            for (JSONObject other : items) {
                if (other.getString("owner").equals(characterId) && definition(other).getLong("bucketTypeHash") == bucket) other.remove("equipped");
            }
            it.put("equipped", true);
            results.put(new JSONObject().put("itemInstanceId", ids.getString(i)).put("equipStatus", 1));
        }
        return new JSONObject().put("equipResults", results);
    }
}
