package server
internal fun StubServer.momentRoutes() {}
internal fun StubServer.teamRoutes() {}
internal fun StubServer.babyRoutes() {}
internal fun StubServer.newsRoutes() {}
