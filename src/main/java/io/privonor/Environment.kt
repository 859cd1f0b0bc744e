package io.privonor

import io.privonor.foundation.EnvironmentHosts

/**
 * Backend environments the SDK can target. The selected value is persisted and resolved to
 * concrete hosts at runtime.
 */
internal sealed class Environment {

    /** Identifier of this environment; also the prefix of its encoded form. */
    abstract val id: String

    /** Base SDK backend host for this environment. */
    abstract val backendHost: String

    /** Base RewardsConnect Passkey host for this environment. */
    abstract val rewardsConnectPasskeyHost: String

    /** Base RewardsConnect API host for this environment. */
    open val rewardsConnectApiHost: String
        get() = backendHost

    /** Encodes this environment to its persisted form: `sb<N>`, `production`, `local:<url>`, or `ephemeral:<url>`. */
    internal abstract fun encode(): String

    object Production : Environment() {
        override val id: String = "production"
        override val backendHost: String = "https://prod.backend.example/"
        override val rewardsConnectPasskeyHost: String = "https://passkey.example/"

        override fun encode(): String = id

        override fun toString(): String = id
    }

    data class Sandbox(val number: Int) : Environment() {
        init {
            // Zero or negative numbers throw here; parse filters them first, so decode never hits
            // this.
            require(number > 0) { "Sandbox number must be positive, got $number" }
        }
        override val id: String
            get() = "sb$number"
        override val backendHost: String
            get() = "https://sb$number.sandbox$number.example/"
        override val rewardsConnectApiHost: String
            get() = "https://rc.sb$number.sandbox$number.example/"
        override val rewardsConnectPasskeyHost: String
            get() = "https://passkey.sb$number.sandbox$number.example/"

        override fun encode(): String = id
    }

    /**
     * Without an override, the RewardsConnect API host falls back to backendHost, so all three
     * hosts are the same.
     */
    data class Local(val url: String) : Environment() {
        override val id: String
            get() = "local"
        override val backendHost: String
            get() = EnvironmentHosts.backendHost(url)
        override val rewardsConnectPasskeyHost: String
            get() = backendHost

        override fun encode(): String = "local:$url"
    }

    /**
     * Only Ephemeral derives a separate RewardsConnect API host from its backend host.
     */
    data class Ephemeral(val url: String) : Environment() {
        override val id: String
            get() = "ephemeral"
        override val backendHost: String
            get() = EnvironmentHosts.backendHost(url)
        override val rewardsConnectApiHost: String
            get() = EnvironmentHosts.rewardsConnectApiHost(backendHost)
        override val rewardsConnectPasskeyHost: String
            get() = backendHost

        override fun encode(): String = "ephemeral:$url"
    }

    internal companion object {
        /**
         * Restores an environment from its persisted form. Missing or invalid input falls back to
         * [Production].
         */
        internal fun decode(value: String?): Environment = value?.let(::parse) ?: Production

        /** Parses the given [value] into an [Environment] or null if invalid. */
        fun parse(value: String): Environment? {
            val namespace = value.trim().substringBefore(':')
            // With no ':' the argument is empty, so a bare "local" or "ephemeral" returns null.
            val argument = value.trim().substringAfter(':', "").trim()
            return when {
                namespace == Production.id -> Production
                namespace == "local" && argument.isNotEmpty() -> Local(argument)
                namespace == "ephemeral" && argument.isNotEmpty() -> Ephemeral(argument)
                namespace.startsWith("sb") -> namespace.removePrefix("sb").toIntOrNull()
                    ?.takeIf { number -> number > 0 }
                    ?.let { number -> Sandbox(number) }
                else -> null
            }
        }
    }
}
