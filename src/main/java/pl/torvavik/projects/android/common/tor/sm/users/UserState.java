package pl.torvavik.projects.android.common.tor.sm.users;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import pl.torvavik.os.managers.sessions.ISUser;

/**
 * Klasa pomocnicza dla typu i stanu usera
 */
@Keep
class UserState {
    /**
     * Both fields are fixed at construction, so each instance answers for one user type only.
     */
    @ISUser.UserType
    private final int _user_type;

    private final boolean _is;

    /**
     * sprawdza czy to ten typ
     *
     * @return zwraca _is
     */
    public boolean is() {
        return _is;
    }

    /**
     * pobierz typ
     *
     * @return typ
     */
    public int getUserType() {
        return _user_type;
    }

    /**
     * konstruktor
     *
     * @param type   typ usera
     * @param groups lista grup usera
     */
    public UserState(@ISUser.UserType int type, String[] groups) {
        _user_type = type;
        _is = hasGroup(_user_type, groups);
    }


    /**
     * sprawdzenie czy grupy mają dany typ usera
     *
     * @param user_type typ usera do sprawdzenia
     * @param groups    grupy usera
     * @return czy user ma taki typ
     */
    protected boolean hasGroup(@ISUser.UserType int user_type, @Nullable String[] groups) {
        // Null or empty groups give false, and the loop stops at the first match.
        boolean has = false;
        if (groups != null) {
            for (String type_str : groups) {
                // Each entry goes through serStrToInt, so an unrecognized string counts as type 0.
                // Asking for type 0 is therefore true when any entry is "0", null or unrecognized.
                int type_int = serStrToInt(type_str);
                if (user_type == type_int) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * konstruktor
     *
     * @param type typ usera
     * @param is   czy user ma ten typ
     */
    public UserState(@ISUser.UserType int type, boolean is) {
        _user_type = type;
        _is = is;
    }

    /**
     * konstruktor
     *
     * @param type     typ usera
     * @param type_str string o konwertowalnej wartości do typu
     */
    public UserState(@ISUser.UserType int type, String type_str) {
        _user_type = type;
        // Since serStrToInt always returns one of the nine types, any string matches exactly one
        // type.
        _is = strIsInt(type_str, type);
    }

    /**
     * konstruktor
     *
     * @param type  typ usera
     * @param group binary flag multi-group usera
     */
    public UserState(@ISUser.UserType int type, int group) {
        _user_type = type;
        _is = isInGroup(group, type);
    }

    /**
     * konwersja stringa na typ użytkownika
     *
     * @param user_type_str string reprezentujący typ usera
     * @return int reprezentujący typ usera
     */
    @ISUser.UserType
    public static int serStrToInt(String user_type_str) {
        @ISUser.UserType int type = 0;
        //dopasuj id usera
        if (user_type_str == null) {
            user_type_str = "0";
        }
        // Only the exact decimal strings of 1, 2, 4 and so on up to 128 match. Whitespace, signs,
        // combined values such as "3" and any other text fall to 0.
        switch (user_type_str) {
            case "1":
                type = 1;
                break;
            case "2":
                type = 2;
                break;
            case "4":
                type = 4;
                break;
            case "8":
                type = 8;
                break;
            case "16":
                type = 16;
                break;
            case "32":
                type = 32;
                break;
            case "64":
                type = 64;
                break;
            case "128":
                type = 128;
                break;
            case "0":
            default:
                type = 0;
                break;
        }
        return type;
    }

    /**
     * porównanie string -> int dla typu usera
     *
     * @param type_str  string reprezentujący typ usera
     * @param user_type przewidywany typ usera
     * @return czy przewidywany typ jest tym z stringa
     */
    public static boolean strIsInt(String type_str, @ISUser.UserType int user_type) {
        return serStrToInt(type_str) == user_type;
    }

    /**
     * stwórz wszystkie typy usera posiadane przez usera
     *
     * @param user_groups lista typów usera
     * @return tablica typów
     */
    @Keep
    public static UserState[] createStatesFrom(String[] user_groups) {
        // Nine states from 128 down to 0. Callers indexing the array rely on this order, for
        // example index 0 is type 128 and index 8 is type 0.
        return new UserState[]{
                new UserState(128, user_groups),
                new UserState(64, user_groups),
                new UserState(32, user_groups),
                new UserState(16, user_groups),
                new UserState(8, user_groups),
                new UserState(4, user_groups),
                new UserState(2, user_groups),
                new UserState(1, user_groups),
                new UserState(0, user_groups)
        };
    }

    /**
     * stwórz wszystkie typy usera posiadane na podtstawie stringa
     *
     * @param user_type string z flagami podgrup
     * @return tablica typów usera
     */
    @Keep
    public static UserState[] createStatesFrom(String user_type) {
        // Same order as the array form. Exactly one entry is true for any input, so a combined
        // value like "3" marks only the type-0 entry.
        return new UserState[]{
                new UserState(128, user_type),
                new UserState(64, user_type),
                new UserState(32, user_type),
                new UserState(16, user_type),
                new UserState(8, user_type),
                new UserState(4, user_type),
                new UserState(2, user_type),
                new UserState(1, user_type),
                new UserState(0, user_type)
        };
    }

    /**
     * pobierz flagi które pozostają po odjęciu flag multigrupy z usera
     * to z powrotem multi grupa
     *
     * @param multi_group multigrupa usera
     * @param user_type   wybrany typ z multigrupy
     * @return operacja modulo
     */
    public static int getDownBreakGroup(int multi_group,
                                        @ISUser.UserType int user_type) {
        // With user_type 0 the multi group is returned unchanged, so isInGroup reports true for
        // type 0 with any multi group.
        return user_type != 0 ? (multi_group - user_type) % (multi_group + user_type)
                : multi_group;
    }

    /**
     * sprawdź czy wybrana grupa wchodzi w skład multigrupy usera
     *
     * @param multi_group multi grupa usera
     * @param user_type   wybrany typ usera
     * @return czy wybrana grupa jest w multi group usera
     */
    protected static boolean isInGroup(int multi_group, @ISUser.UserType int user_type) {
        return (multi_group & user_type) == user_type;
    }

    /**
     * stwórz wszystkie typy nalezące do multigrupy
     *
     * @param multi_group multigrupa usera
     * @return tablica stanów usera
     */
    @Keep
    public static UserState[] createFrom(int multi_group) {
        // Same nine-entry order, 128 down to 0, as createStatesFrom.
        return new UserState[]{
                new UserState(128, multi_group),
                new UserState(64, multi_group),
                new UserState(32, multi_group),
                new UserState(16, multi_group),
                new UserState(8, multi_group),
                new UserState(4, multi_group),
                new UserState(2, multi_group),
                new UserState(1, multi_group),
                new UserState(0, multi_group)
        };
    }
}
