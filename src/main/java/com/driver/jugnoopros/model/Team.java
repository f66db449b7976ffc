/*
 * Carries a team id and name across Parcel round trips and compares teams by id alone, so two
 * copies with different names count as the same team in lists and hashed sets.
 */
package com.driver.jugnoopros.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.driver.jugnoopros.utility.Utils;

/**
 * A team the agent belongs to. Two teams are equal when their ids are.
 */
public class Team implements Parcelable {
    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
    private String team_id;
    private String team_name;

    protected Team(Parcel in) {
        team_id = in.readString();
        team_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(team_id);
        dest.writeString(team_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Utils.assign is applied to both ids before they are compared, and hashCode hashes the
        // same value, so equal teams get equal hashes as hashed collections require.
        return obj instanceof Team && Utils.assign(team_id).equals(Utils.assign(((Team) obj).team_id));
    }

    @Override
    public int hashCode() {
        return Utils.assign(team_id).hashCode();
    }
}
