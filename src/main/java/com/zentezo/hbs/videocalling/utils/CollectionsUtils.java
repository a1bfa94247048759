/*
 * Maps users to their ids in iteration order, keeping duplicates; an empty collection gives an
 * empty list.
 */
package com.zentezo.hbs.videocalling.utils;

import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionsUtils {
    public static ArrayList<Integer> getIdsSelectedOpponents(Collection<QBUser> selectedUsers) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (QBUser user : selectedUsers) {
            ids.add(user.getId());
        }
        return ids;
    }
}
