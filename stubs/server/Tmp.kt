package server
internal fun StubServer.teamRoutes() {}
internal fun StubServer.babyRoutes() {}
internal fun StubServer.newsRoutes() {}
