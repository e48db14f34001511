package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.internal.firebase_auth.zzaa;
import com.google.android.gms.internal.firebase_auth.zzab;
import com.google.android.gms.internal.firebase_auth.zzaf;
import com.google.android.gms.internal.firebase_auth.zzag;
import com.google.android.gms.internal.firebase_auth.zzah;
import com.google.android.gms.internal.firebase_auth.zzan;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzau;
import com.google.android.gms.internal.firebase_auth.zzav;
import com.google.android.gms.internal.firebase_auth.zzaz;
import com.google.android.gms.internal.firebase_auth.zzba;
import com.google.android.gms.internal.firebase_auth.zzbb;
import com.google.android.gms.internal.firebase_auth.zzbc;
import com.google.android.gms.internal.firebase_auth.zzbf;
import com.google.android.gms.internal.firebase_auth.zzbh;
import com.google.android.gms.internal.firebase_auth.zzbi;
import com.google.android.gms.internal.firebase_auth.zzbj;
import com.google.android.gms.internal.firebase_auth.zzbl;
import com.google.android.gms.internal.firebase_auth.zzbm;
import com.google.android.gms.internal.firebase_auth.zzw;
import com.google.android.gms.internal.firebase_auth.zzx;
import com.google.android.gms.internal.firebase_auth.zzz;

/**
 * Sends requests and reports each response to the given callback.
 */
public abstract class cg {
    /**
     * Each overload pairs a request type with a ci typed to its response; the callback gets either
     * a result or an error string.
     */
    public abstract void a(@NonNull zzaa request, @NonNull ci<zzab> callback);

    public abstract void a(@NonNull zzaf request, @NonNull ci<zzao> callback);

    public abstract void a(@NonNull zzag request, @NonNull ci<zzah> callback);

    /**
     * The callback here is typed Object, so any result value may be delivered.
     */
    public abstract void a(@NonNull zzan request, @NonNull ci<Object> callback);

    public abstract void a(@NonNull zzau request, @NonNull ci<zzav> callback);

    public abstract void a(@NonNull zzaz request, @NonNull ci<zzba> callback);

    public abstract void a(@NonNull zzbb request, @NonNull ci<zzbc> callback);

    public abstract void a(@NonNull zzbf request, @NonNull ci<zzbh> callback);

    public abstract void a(@NonNull zzbi request, @NonNull ci<zzbj> callback);

    public abstract void a(@NonNull zzbl request, @NonNull ci<zzbm> callback);

    public abstract void a(@NonNull zzw request, @NonNull ci<zzx> callback);

    /**
     * Typed Void: the callback learns only success or failure, with no result value.
     */
    public abstract void a(@NonNull zzz request, @NonNull ci<Void> callback);

    /**
     * The only overload whose request may be null.
     */
    public abstract void a(@Nullable String request, @NonNull ci<Void> callback);
}
